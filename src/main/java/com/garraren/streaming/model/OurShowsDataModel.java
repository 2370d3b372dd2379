/*
 * Serializable holder for one show built by ModelMapper.getShowsDataModel. showDays has seven
 * slots, filled by position from the server's showday list.
 */
package com.garraren.streaming.model;

import java.io.Serializable;
import java.net.URL;

public class OurShowsDataModel implements Serializable{

	private static final long serialVersionUID = 1L;
	 public String showName="";
	 public String rpName = "";
	 public boolean showDays[] = new boolean[7];
	 public int showtime_start=0;
	 public int showtime_end=0;
	 public byte[] image=null;	
	 public URL imageLink=null;
	 public URL webLink=null;
	 public URL backgroundLink=null;
}
