/*
 * Parsed JSON reply, which starts empty, plus an error flag and message.
 */
package com.garraren.streaming.model;

import org.json.JSONObject;

public class ResponseDataModel {
	public JSONObject responseData = new JSONObject();
	public boolean isError = false;
	public String errorMessage = null;

}
