/*
 * Integer error codes, one per failure category, spaced by hundreds from 1000 to 1700, with each
 * value distinct.
 */
package com.garraren.streaming.exception;

public class ErrorCodes {
	public static final int UNKNOWN_ERROR	 = 1200;
	
	public static final int ACTIVITY_NOT_FOUND_ERROR	 = 1500;
	
	public static final int DATABASE_ERROR	 = 1100;

	public static final int AUTHENTICATION_ERROR = 1000;
	
	public static final int RESOURCE_NOT_FOUND_ERROR	 = 1300;
	
	public static final int CONNECTION_ERROR	 = 1400;
	
	public static final int IO_ERROR	 = 1600;
	
	public static final int SQL_ERROR	 = 1700;
	
	
}
