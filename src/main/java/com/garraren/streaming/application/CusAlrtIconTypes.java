/*
 * Icon choices given to the CustomAlertDialog constructor as its third argument.
 */
package com.garraren.streaming.application;

public enum CusAlrtIconTypes {

	DUCK,
	BARN,
	BIRD,
	CALL,
	WIZERD,
	TAPE,
	SUCCESS
	
}
