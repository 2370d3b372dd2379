/*
 * Plain holder for an access token and server time, both null until assigned.
 */
package com.garraren.streaming.model;

public class GeneralDataModel {
	
	public GeneralDataModel() {

	}

	public String access_token;
	public String server_time;
}
