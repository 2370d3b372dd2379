/*
 * Fields of a song request, each starting as an empty string rather than null.
 */
package com.garraren.streaming.model;

public class RequestDataModel {

	public RequestDataModel() {

	}

	public String showName="";
	public String requesterName="";
	public String songName="";
	public String artist="";
	public String dedication="";
	
	
}
