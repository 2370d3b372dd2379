/*
 * Presents a song request form for the show now on air. The name, song, artist and dedication
 * fields are checked when they lose focus, and again all together when the request button is
 * pressed. getCurrentShowName writes the current show into title_two, and onCreateView disables
 * the button with a notice when no login id is stored or the title still reads the no-shows text.
 * A valid request is packed into a RequestDataModel and sent by RequestAsync off the UI thread.
 * While it runs, the sliding pane and menu button are locked, and onPostExecute unlocks them and
 * reports the outcome.
 */
package com.garraren.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v4.widget.SlidingPaneLayout.PanelSlideListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.comm.HTTPManager;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.ModelMapper;
import com.garraren.streaming.model.OurShowsDataModel;
import com.garraren.streaming.model.RequestDataModel;
import com.garraren.streaming.model.ResponseDataModel;

import java.util.List;

public class RequestFragment extends Fragment{
	
	View view;
	SlidingPaneLayout mPane;
	ImageView logo;
	ImageView albumart_bg;
	LinearLayout background_color_layer;
	Bitmap bitmap;
	EditText name, song, artist, dedication;
	TextView title_two;
	Button buttonRequest, btnMenu;
	InputMethodManager imm;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The input manager is fetched here so it is ready for every keyboard-hiding listener set
		// up in onCreateView.
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.request_fragment, container, false);
	           
		try{        	   
			mPane = (SlidingPaneLayout)getActivity().findViewById(R.id.pane);
			btnMenu = (Button)view.findViewById(R.id.btnMenu);
			btnMenu.setOnClickListener(new OnClickListener(){
		
				@Override
				public void onClick(View v) {
					// The keyboard is hidden first so it does not stay over the pane that opens.
					imm.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					mPane.openPane();
				}});
			
			mPane.setPanelSlideListener(new PanelSlideListener(){

				@Override
				public void onPanelSlide(View arg0, float arg1) {
					
				}

				@Override
				public void onPanelOpened(View arg0) {
					// Whether the pane opens by button or by swipe, this hides the keyboard and
					// makes the four fields unfocusable.
					imm.hideSoftInputFromWindow(
							arg0.getWindowToken(), 0);
					removeFocusFromEditText();
				}

				@Override
				public void onPanelClosed(View arg0) {
					
				}});
			//set changeable anchor dimensions
			int scrnWidth = FormObject.getInstance().getScreenWidth();
			// Same sizing rule as the other screens: the menu button is 12% of 60% of the screen
			// width, and the logo is 38% of it.
			int supWidth = (int)(scrnWidth * 0.60);
			LayoutParams abParam = (LayoutParams) btnMenu.getLayoutParams();
			abParam.width = (int) (supWidth - (supWidth * 0.88));
			abParam.height = (int) (supWidth - (supWidth * 0.88));
			btnMenu.setLayoutParams(abParam);
			
			
			background_color_layer = (LinearLayout)view.findViewById(R.id.background_color_layer);
			// An alpha of 96 out of 255 leaves the background layer about 38% opaque.
			background_color_layer.getBackground().setAlpha(96);			
		   		   
			//set changeable logo dimensions
			logo = (ImageView)view.findViewById(R.id.imageLogo);			
			LayoutParams logoParam = (LayoutParams) logo.getLayoutParams();
		    logoParam.width = (int) (supWidth - (supWidth * 0.62));
		    logoParam.height = (int) (supWidth - (supWidth * 0.62));		   		   
		    logo.setLayoutParams(logoParam);
		    
		    TextView title_one = (TextView)view.findViewById(R.id.title_one);
		    title_two = (TextView)view.findViewById(R.id.title_two);
		    int size = (int) FormObject.getInstance().getTextSize();
		    title_one.setTextSize(size);
		    title_two.setTextSize(size);
		    title_two.setSelected(true);
		    
		    name = (EditText)view.findViewById(R.id.name);
			song = (EditText)view.findViewById(R.id.song);
			artist = (EditText)view.findViewById(R.id.artist);
			dedication = (EditText)view.findViewById(R.id.dedication);
			buttonRequest = (Button)view.findViewById(R.id.buttonRequest);
			buttonRequest.setTextSize(FormObject.getInstance().getTextSize());
			
			// A touch anywhere on the root view hides the keyboard and drops field focus.
			// Returning false lets the touch continue to other handlers.
			view.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
					removeFocusFromEditText();
					return false;
				}});
			
			buttonRequest.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View arg0) {
				onClick_RequestButton(arg0);
			}
				
		});
			
			editTextValidation();
			
			// This must run before the no-shows check below, which reads the text it may write
			// into title_two.
			getCurrentShowName();
			
			String msgData = "";
			
			// When both conditions hold, the no-shows message is assigned last and is the one
			// shown.
			if(FormObject.getInstance().getTNLId() == null || FormObject.getInstance().getTNLId().equals("")){
				msgData = getString(R.string.please_login_to_continue);
			}
								
			// The check relies on title_two still holding the no-shows string when
			// getCurrentShowName found no matching show.
			if(title_two.getText().toString().trim().equals(getString(R.string.no_shows_to_request))){
				msgData = getString(R.string.no_shows_to_request);
			}
			if(!msgData.equals("")){
				buttonRequest.setEnabled(false);
				CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.WIZERD);
				alertDialog.setTitleText(msgData);
				alertDialog.show();
			}
		
		}catch(Exception e){
			CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();
		}		    
					
		return view;
	}
		
	/**
	 * Every field gets the same pair of listeners. A touch turns focusable-in-touch-mode back on
	 * after removeFocusFromEditText removed it, and returning false keeps normal touch handling so
	 * the field can take focus. Losing focus runs that field's validator, so its error appears
	 * right away.
	 */
	private void editTextValidation(){
		
		try{
		
			name.setOnTouchListener(new OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					name.setFocusableInTouchMode(true);
					return false;
				}
				
			});
			
			name.setOnFocusChangeListener(new OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						nameValidation();
					}
				}
			});				
			
			
			song.setOnTouchListener(new OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						song.setFocusableInTouchMode(true);
						return false;
					}
					
				});
				
				song.setOnFocusChangeListener(new OnFocusChangeListener(){

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							songValidation();
						}
					}
				});		
				
			
			artist.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					artist.setFocusableInTouchMode(true);
					return false;
				}
				
			});
			
			artist.setOnFocusChangeListener(new OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						artistValidation();
					}
				}
			});				
			
			
			dedication.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dedication.setFocusableInTouchMode(true);
					return false;
				}
				
			});
			
			dedication.setOnFocusChangeListener(new OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						dedicationValidation();
					}
				}
			});
		
		}catch(Exception e){
			CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();
		}
	}
	
	
	/**
	 * Fails on an empty or blank name or on one containing any digit, and otherwise clears the
	 * error.
	 */
	private boolean nameValidation(){
		
		boolean isNameValid = false;	
	// Trimming means a name made only of spaces counts as empty.
	if(name.getText().toString().trim().equals("")){
		name.setError(getActivity().getString(R.string.name_cannot_be_empty));
	}else if(name.getText().toString().matches(".*\\d.*")){
		name.setError(getActivity().getString(R.string.name_has_invalid_characters));
	}else{
		name.setError(null);
			isNameValid = true;
	}
		
		return isNameValid;
	}
	
	
	/**
	 * Song, artist and dedication reject only empty or blank text.
	 */
	private boolean songValidation(){
		
		boolean isSongValid = true;
	if(song.getText().toString().trim().equals("")){
		song.setError(getActivity().getString(R.string.song_cannot_be_empty));
		isSongValid = false;
	}else{
		song.setError(null);
	}
		
		return isSongValid;
	}
	
	
	private boolean artistValidation(){
		
		boolean isArtistValid = true;
	
	if(artist.getText().toString().trim().equals("")){
		artist.setError(getActivity().getString(R.string.artist_cannot_be_empty));
		isArtistValid = false;
	}else{
		artist.setError(null);
	}
		
		return isArtistValid;
	}
	
	
	private boolean dedicationValidation(){
		
		boolean isDedicationValid = true;
	
		if(dedication.getText().toString().trim().equals("")){
			dedication.setError(getActivity().getString(R.string.dedication_cannot_be_empty));
			isDedicationValid = false;
		}else{
			dedication.setError(null);
		}
	
			return isDedicationValid;
	}
	
	
	private void getCurrentShowName(){
		
		// The first show in list order that airs on today's index, and whose inclusive start-end
		// window holds currTime, names the title. If none matches, title_two keeps its existing
		// text.
		List<OurShowsDataModel> showModel = FormObject.getInstance().getShowsData();
		int currTime = FormObject.getInstance().getTime();
		int dayX = MainApplication.getDayIndex();
		for(int x = 0; x < showModel.size(); x++){
			if(showModel.get(x).showDays[dayX] && showModel.get(x).showtime_start <= currTime && showModel.get(x).showtime_end >= currTime){
				title_two.setText(showModel.get(x).showName);
				break;
			}
		}
	}
	
	/**
	 * Turning focusable off also clears focusable-in-touch-mode, which is why each field's touch
	 * listener turns it back on.
	 */
	private void removeFocusFromEditText(){
		name.setFocusable(false);
		song.setFocusable(false);
		artist.setFocusable(false);
		dedication.setFocusable(false);		
	}

	private void onClick_RequestButton(View arg0){
		try{
		//make sure fields are valid
		boolean namVal = nameValidation();
		boolean sonVal = songValidation();
		boolean artVal = artistValidation();
		boolean dedVal = dedicationValidation();
		
		removeFocusFromEditText();
		
		if(namVal && sonVal && artVal && dedVal){
		    //Submit Data
			RequestDataModel rdm = new RequestDataModel();
			// The show name is taken from the title as displayed, while the four typed fields are
			// trimmed.
			rdm.showName = title_two.getText().toString();
			rdm.requesterName = name.getText().toString().trim();
			rdm.songName = song.getText().toString().trim();
			rdm.artist = artist.getText().toString().trim();
			rdm.dedication = dedication.getText().toString().trim();
					
			// The pane, menu button and request button stay locked until onPostExecute unlocks
			// them, so the button cannot be pressed again while a request is in flight.
			FormObject.getInstance().setIsSlidingPaneLayoutSlidable(false);
			btnMenu.setVisibility(View.INVISIBLE);
			buttonRequest.setEnabled(false);
			btnMenu.setVisibility(View.GONE);
			// The model becomes arg0[0] in doInBackground.
			new RequestAsync().execute(rdm);				
		}
	}catch(Exception e){
		CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.BIRD);
		alertDialog.setTitleText(getString(R.string.error_sending_details));
	    alertDialog.show();	
	}
	}
	
	
	public class RequestAsync extends AsyncTask<Object,Void,String>{

		@Override
		protected String doInBackground(Object... arg0) {
		String requestSentStatus = "";
		
		try{
			RequestDataModel rdm = (RequestDataModel) arg0[0];
		    
			HTTPManager httpmanager = new HTTPManager(getActivity());															 
			ResponseDataModel responseModel = httpmanager.sendRequestData(rdm);
			String message = "";
			// An error with no response data uses the manager's errorMessage. Otherwise
			// ModelMapper reads the status from the response, and a null status becomes the JSON
			// error text. Any exception becomes the general error text.
			if(responseModel.isError && responseModel.responseData == null){				
				message = responseModel.errorMessage;				
			}else{
				message = ModelMapper.getRequestResponseStatus(responseModel);
				if(message == null){	
					message = getString(R.string.error_jsonexception);
				}
			}
			requestSentStatus = message;	
			
		}catch(Exception e){
			requestSentStatus =  getString(R.string.error_general);
		}
		
		return requestSentStatus;
		}					
		
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// The controls are unlocked before the activity check, so they are restored even when
			// no dialog can be shown.
			FormObject.getInstance().setIsSlidingPaneLayoutSlidable(true);
			btnMenu.setVisibility(View.VISIBLE);
			buttonRequest.setEnabled(true);
			btnMenu.setVisibility(View.VISIBLE);
			// The fragment is gone, e.g. after a rotation: there is no screen for the answer.
			if (getActivity() == null)
				return;
			CustomAlertDialog alertDialog;
			// Success is detected by a case-insensitive search for "request sent" in the returned
			// text. Only then are the four fields cleared; any other text is shown to the user as
			// it is.
			if(result.toLowerCase().contains("request sent")){
				alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.SUCCESS);
				alertDialog.setTitleText(getString(R.string.success_text));			    	
				name.setText("");
				song.setText("");
				artist.setText("");
				dedication.setText("");
				
			}else{

				alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.WIZERD);
				alertDialog.setTitleText(result);
			    	
			}
		    alertDialog.show();
		}
		
	}
}
