/*
 * Button sets a CustomAlertDialog can show in its footer.
 */
package com.garraren.streaming.application;

public enum CusAlrtBtnTypes {

	OK,
	ACCEPT_DECLINE,
	YESNO
	
}
