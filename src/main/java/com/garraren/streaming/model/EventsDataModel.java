/*
 * Serializable holder for one event built by ModelMapper.getEventsDataModel, which never fills
 * image, so it stays null.
 */
package com.garraren.streaming.model;

import java.io.Serializable;
import java.net.URL;

public class EventsDataModel implements Serializable{

	private static final long serialVersionUID = 1L;
	 public String eventName="";
	 public String venue = "";
	 public String date = "";
	 public int eventtime_start=0;
	 public URL imageLink=null;
	 public URL webLink=null;
	 public byte[] image=null;
}
