/*
 * Entry screen that installs a default uncaught-exception handler, hosts a MainFragment in the
 * content area on first creation, and logs the package's signing-certificate hashes. The continue
 * handler starts RadioPlayerActivity and finishes this activity. An exception in either onCreate
 * or the continue handler shows the custom alert.
 */
package com.garraren.streaming;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.exception.ExceptionHandler;
import com.garraren.streaming.lite.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InitLoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		    super.onCreate(savedInstanceState);
			// The handler is set on every creation and from then on applies to uncaught exceptions
			// on any thread in the process.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
			// On recreation the fragment manager restores the earlier MainFragment itself, so
			// adding another here would stack a duplicate.
			if (savedInstanceState == null) {
				MainFragment mainFragment = new MainFragment();
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment)
						.commit();
			}
		getKeyHash();
		}
		catch(Exception e){
			CustomAlertDialog alertDialog = new CustomAlertDialog(this, CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();
		}
	}

	public void onClick_continueWithoutFacebbok(View view){
			try{
			Log.e("On click without facebook success","fsfsfs");
			Intent i= new Intent(InitLoginActivity.this,RadioPlayerActivity.class);
			startActivity(i);
			// Finishing removes this activity from the back stack, so pressing back from the
			// player does not return to this screen.
			finish();
			}
			catch(Exception e){
				CustomAlertDialog alertDialog = new CustomAlertDialog(this, CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
				alertDialog.setTitleText(getString(R.string.what_the_duck_));
				alertDialog.show();
			}
	}
	
	// Logs the SHA hash of each signing certificate of the app package
	private void getKeyHash()
	{
		try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.garraren.streaming",
                    PackageManager.GET_SIGNATURES);
            // Each signature is hashed with a fresh digest and logged as Base64. Every exception
            // is swallowed, so a missing package or algorithm only skips the logging.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));

                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (Exception e) {}
		
	}
}
