/*
 * Runs a Facebook login screen in which the SDK's UiLifecycleHelper receives this fragment's
 * lifecycle calls and reports every session change through callback into onSessionStateChange.
 * When a session opens, the login buttons are swapped for a spinning retry graphic, and
 * facebookLoginAsync fetches the /me profile and the paged /me/music likes into the FormObject
 * singleton, saves them, then starts RadioPlayerActivity and finishes the host activity. When a
 * session closes, or handling it throws, the token is cleared and the login buttons come back.
 * uiHelper is created in onCreate, and onPause, onResume, onActivityResult and onDestroy all
 * forward to it.
 */
package com.garraren.streaming;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;
import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.exception.ExceptionHandler;
import com.garraren.streaming.lite.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
     
    /**
     * Bundle key under which pendingPublishReauthorization survives recreation; it is written in
     * onSaveInstanceState and read back in onCreateView.
     */
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    LoginButton fbLoginButton;  
    private UiLifecycleHelper uiHelper;
    /**
     * Cleared only when the session reports OPENED_TOKEN_UPDATED while this flag is set.
     */
    private boolean pendingPublishReauthorization = false;
    Button btnContinueWithoutInitLogin;
    Animation rotation;
    LinearLayout buttonwraplayout_inner_one, buttonwraplayout_inner_two;
    ImageView retryButton_circle;
    ImageButton retryButton_flame;
    TextView errorTextView;
    /**
     * Counts the layout passes that the listener in onCreateView has handled. The check inc <= 3
     * lets values 0 to 3 through, so four passes resize the buttons; onPause resets it so four
     * more run after the fragment resumes.
     */
    int inc = 0;
 
    /**
     * Handed to UiLifecycleHelper so that SDK session updates reach onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Any exception here is swallowed, so a failed save simply loses the flag and the helper's
    	// state.
    	try {
    		super.onSaveInstanceState(outState);
            outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
            uiHelper.onSaveInstanceState(outState);
    	} catch (Exception e) {}
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
    		super.onCreate(savedInstanceState);
            // Replaces the process-wide handler for uncaught exceptions on every thread, and does
            // so each time a MainFragment is created.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
            // The helper must exist before any other lifecycle method forwards to it; if this
            // block throws, the later calls fail inside their own try blocks instead.
            uiHelper = new UiLifecycleHelper(getActivity(), callback);
            uiHelper.onCreate(savedInstanceState);
    	} catch (Exception e) {
        	CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
        	alertDialog.setTitleText(getString(R.string.what_the_duck_));
        	alertDialog.show();
    	}
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        
    	View view = inflater.inflate(R.layout.login, container, false);
        try {
        	
        	fbLoginButton = (LoginButton)view.findViewById(R.id.fbLoginButton);
        	fbLoginButton.setReadPermissions(Arrays.asList("user_likes", "user_birthday", "email", "user_location"));
            // Sets the background
        	
        	fbLoginButton.setBackgroundResource(R.drawable.facebookloginbutton);
        	
        	
        	btnContinueWithoutInitLogin = (Button)view.findViewById(R.id.btnContinueWithoutInitLogin);
        	
        	
        	// Sizes the login button from its measured width, e.g. a width of 560 gives a height
        	// of 100 (560 / 5.6). The same LayoutParams object is given to the continue button, so
        	// both end up the same size. Each setLayoutParams asks for another layout pass, and
        	// the inc cap stops this from repeating without end.
        	ViewTreeObserver vto = fbLoginButton.getViewTreeObserver(); 
        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
        	    @Override 
        	    public void onGlobalLayout() { 
        	    	if (inc <= 3) { // Resize only on the first few layout passes
        	    		inc++;
                    	LinearLayout.LayoutParams lParam = ((LinearLayout.LayoutParams) fbLoginButton.getLayoutParams());
                    
                    	int fblb_W = fbLoginButton.getWidth();
                    	lParam.height = (int) (fblb_W/5.6);
                    	lParam.width = fblb_W;
            	        fbLoginButton.setLayoutParams(lParam);
            	        btnContinueWithoutInitLogin.setLayoutParams(lParam);
        	    	}
        	    } 
        	});    	
        	
	        // Makes the login flow report its result to this fragment, whose onActivityResult
	        // passes it on to uiHelper.
	        fbLoginButton.setFragment(this);
	        if (savedInstanceState != null) {
	            pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
	        }
	        
	        buttonwraplayout_inner_one = (LinearLayout) view.findViewById(R.id.buttonwraplayout_inner_one);
	        buttonwraplayout_inner_two = (LinearLayout) view.findViewById(R.id.buttonwraplayout_inner_two);
	        
	        
	        
	        retryButton_flame = (ImageButton) view.findViewById(R.id.retryButton_flame);
	        retryButton_circle = (ImageButton) view.findViewById(R.id.retryButton_circle);
	        
	        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
	        
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) retryButton_flame.getLayoutParams();
	
	  
	        // Both retry images get one square size of a tenth of the screen width, e.g. 720 gives
	        // 72 by 72, through a shared params object.
	        params.width = FormObject.getInstance().getScreenWidth()/10;
	        params.height = params.width;
	
	        retryButton_flame.setLayoutParams(params);
	        retryButton_circle.setLayoutParams(params);
	        
	        // Loaded once here; started when a session opens and cleared when it closes or the
	        // profile fetch fails.
	        rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_button);
	        rotation.setRepeatCount(Animation.INFINITE);
	         
        } catch (Exception e) {
        	CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
        	alertDialog.setTitleText(getString(R.string.what_the_duck_));
        	alertDialog.show();
        }
        return view;
    }
 
    @Override
    public void onPause() {
    	try {
    		super.onPause();
            uiHelper.onPause();
            inc = 0;
    	} catch (Exception e) {
	    	CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
	    	alertDialog.setTitleText(getString(R.string.what_the_duck_));
	    	alertDialog.show();
        }
    }
 
    @Override
    public void onResume() {
    	try {
    		super.onResume();
	        Session session = Session.getActiveSession();
	        // Replays a session that is already open or closed so that the screen and the profile
	        // fetch match it. With an open session, every resume therefore starts another
	        // facebookLoginAsync.
	        if (session != null && (session.isOpened() || session.isClosed()) ) {
	            onSessionStateChange(session, session.getState(), null);
	        }
	         
	        uiHelper.onResume();
    	} catch (Exception e) {
	    	CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
	    	alertDialog.setTitleText(getString(R.string.what_the_duck_));
	    	alertDialog.show();
        }
    }
 
    /**
     * Open sessions mark the login flag, show the spinning retry layout and start the fetch.
     * Closed sessions clear the flag and token and restore the login layout. Any other state, such
     * as one still opening, changes nothing. The catch block performs the same reset as a closed
     * session and also shows an error dialog.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	try {
    		if (state.isOpened()) {
    			if (session.isOpened()) {
    				// make request to the /me API
    				if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                        pendingPublishReauthorization = false;
                    }
    				
    				
    				FormObject.getInstance().setFbLoginStatus(true);
    				retryButton_circle.startAnimation(rotation);
    				buttonwraplayout_inner_one.setVisibility(View.GONE);
    				buttonwraplayout_inner_two.setVisibility(View.VISIBLE);
    				
    				
    				
    				
    				// Both OPENED and OPENED_TOKEN_UPDATED reach this line, so each such update
    				// starts a separate task.
    				new facebookLoginAsync().execute(); // Facebook login process will be here
    			
    			}
    		} 	else if (state.isClosed()) {
                
    			FormObject.getInstance().setFbLoginStatus(false);
                
    			// Drops the cached token as well as closing, so the next start does not reopen the
    			// session on its own.
    			session.closeAndClearTokenInformation();
    			
    			retryButton_circle.clearAnimation();
    			buttonwraplayout_inner_one.setVisibility(View.VISIBLE);
    			buttonwraplayout_inner_two.setVisibility(View.GONE);
                /**
                 * Hide facebook login circular button
                 */
    		}
    	} catch (Exception e) {
    		FormObject.getInstance().setFbLoginStatus(false);
    		session.closeAndClearTokenInformation();
			retryButton_circle.clearAnimation();
			buttonwraplayout_inner_one.setVisibility(View.VISIBLE);
			buttonwraplayout_inner_two.setVisibility(View.GONE);
			
			CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.BIRD);
        	alertDialog.setTitleText(getString(R.string.pigeon_s_taken_an_arrow));
        	alertDialog.show();
    	}
    }
    
    /**
     * Written by doInBackground and read by onPostExecute, so the two phases share the /me
     * response through this field.
     */
    Response meResponse = null;
    /**
     * Lets only the first successful task per fragment instance start the player, even when
     * several tasks were launched.
     */
    boolean isOneTime = true;
    public class facebookLoginAsync extends AsyncTask<String, Void, Boolean> {
    	
    	/**
    	 * Makes blocking Graph requests off the UI thread. The result is true exactly when /me
    	 * returned no error; music paging failures only shorten the stored likes.
    	 */
    	protected Boolean doInBackground(String... params) {
    		// Creating a request for the api call
    		Request meRequest = new Request(Session.getActiveSession(), "/me/",	null, HttpMethod.GET);
    		// Executes the request
    		meResponse = meRequest.executeAndWait();
    		
    		if (meResponse.getError() == null) {
	    		// Get the response
	    		GraphObject go = meResponse.getGraphObject();
	    		JSONObject jso = go.getInnerJSONObject();
	    		// A field the profile leaves out, such as username, is stored as "".
	    		try { 
		    		//Saving values into FormObject class
		         	FormObject.getInstance().setFbUsername(jso.optString("username"));
		         	FormObject.getInstance().setFbName(jso.optString("name"));
		         	FormObject.getInstance().setFbUserId(jso.optString("id"));
		         	FormObject.getInstance().setFbEmail(jso.optString("email"));
		         	FormObject.getInstance().setFbBirthday(jso.optString("birthday"));
		         	// location arrives as a nested object; when it is missing, the fallback "{}"
		         	// parses to an empty object, so the stored location becomes "".
		         	String location = jso.optString("location", "{}");
		         	JSONObject obj = new JSONObject(location);		         	
		         	FormObject.getInstance().setFbLocation(obj.optString("name"));
		         	FormObject.getInstance().setFbGender(jso.optString("gender"));
		        
	    		} catch(JSONException e) { 
	    			// Only the nested location parse can throw here; in that case gender is not
	    			// stored and the TNL id is set to null.
	    			FormObject.getInstance().setTNLId(null);
	    		}
	    		
	    		/**
	    		 * Getting users favourite bands and artists
	    		 *
	    		 */
	    		StringBuilder sb = new StringBuilder();
	
	    		boolean proceed = true;
	        	
	    		// Each liked name is followed by like_separator, e.g. names A and B give "A",
	    		// separator, "B", separator, so the string always ends with a separator when it is
	    		// not empty.
	    		String reqURL = "/me/music";
	            Request request = new Request(Session.getActiveSession(), reqURL, null, HttpMethod.GET);
	            Response response = request.executeAndWait();
	            try {
	            	// First page of the "data" json array
	            	JSONArray dataArr = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
	            	// An empty first page means there is nothing to page through.
	            	if (dataArr.length() <=0) {
	            		proceed = false;
	            	}
	            	
	            	for (int i = 0; i < dataArr.length(); i++) {
	            		JSONObject json_data = dataArr.getJSONObject(i);
	            		sb.append(json_data.getString("name") + getString(R.string.like_separator));
	            	}
	            } catch (Exception e){
	            	// A failed request has no graph object, and an unreadable page no "data".
	            	proceed = false;
	            }
	            // Paging stops when there is no next request, a page is empty, or a page cannot be
	            // read.
	            while (proceed) {
	            	// Builds the request for the next page from the paging links of the previous
	            	// response.
	            	Request nextR = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
	            	if (nextR == null) {
	            		break; // No more pages
	            	}
	            	response = nextR.executeAndWait();
	            	try {
		            	JSONArray dataArr = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
		            	if (dataArr.length() <= 0)
		            		proceed = false;	            		
		            	
		            	for (int i=0; i < dataArr.length(); i++) {
		            		JSONObject json_data = dataArr.getJSONObject(i);
		            		sb.append(json_data.getString("name") + getString(R.string.like_separator));
		            	}
	            	} catch (Exception e) {
	            		proceed = false;
	            	}
	            }
	    		// Stored even when empty, replacing any earlier value.
	    		FormObject.getInstance().setFbMusicLiked(sb.toString());
	    		
	    		// Persists everything set on FormObject above before the task reports success.
	    		MainApplication.foSaveChanges(getActivity());
	    		return true;
    		}
    		return false;
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		// The fragment is gone, e.g. after a rotation; the new one replays the open session.
    		if (getActivity() == null)
    			return;
    		
    		// A failed /me call undoes the login: the token is cleared, the flag reset, the login
    		// layout restored and the Graph error message shown briefly.
    		if (meResponse.getError() != null) {
    			
    			 // Failed to get the facebook data
				Session.getActiveSession().closeAndClearTokenInformation();
				FormObject.getInstance().setFbLoginStatus(false);
				
                /**
                 * Bring back the normal facebook login circular button
                 */
				retryButton_circle.clearAnimation(); // Stopping the rotation animation
				buttonwraplayout_inner_one.setVisibility(View.VISIBLE);
				buttonwraplayout_inner_two.setVisibility(View.GONE);
				String errorMessage = meResponse.getError().getErrorMessage();
    			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    		}
    	
			// Finishing the host activity keeps Back from returning to the login screen; isOneTime
			// stops a second task from launching the player again.
			if (result && isOneTime ) {
				
				retryButton_circle.clearAnimation(); // Stopping the rotation animation
				Intent intent = new Intent(getActivity(), RadioPlayerActivity.class);
				startActivity(intent);
				getActivity().finish();	
				isOneTime = false;
			}
		}
    }
    
   
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper needs the login activity's result to complete opening the session.
        uiHelper.onActivityResult(requestCode, resultCode, data);
         
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
    
    
	
	
}
