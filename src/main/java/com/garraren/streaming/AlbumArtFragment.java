/*
 * Builds the album-art screen by inflating its layout, sizing the menu button, heading logo,
 * client logo and retry buttons from the screen width held by the FormObject singleton, and wiring
 * the menu button to open the host activity's SlidingPaneLayout. The FormObject one-time flag
 * picks the starting state. While the flag is unset the retry circle spins, and once it is set the
 * loading wrapper is hidden, the menu button is shown and the pane is marked slidable. Any
 * exception while building the view shows a custom alert instead, and the inflated view is
 * returned either way.
 */
package com.garraren.streaming;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.lite.R;

public class AlbumArtFragment extends Fragment{
	
	View view;
	SlidingPaneLayout mPane;
	ImageView logo,heading_logo;
	ImageView albumart_bg;
	Button btnMenu;
	ImageButton retryButton_flame;
	ImageView retryButton_circle;
	Animation rotation;
	LinearLayout loading_wrapper;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.albumart_fragment, container, false);
		
		try{
		// The pane belongs to the host activity's layout rather than this fragment's, so it is
		// looked up through getActivity(); the menu click listener below relies on this field.
		mPane = (SlidingPaneLayout) getActivity().findViewById(R.id.pane);
		heading_logo = (ImageView)view.findViewById(R.id.heading_logo);
		
		btnMenu = (Button)view.findViewById(R.id.btnMenu);
		// All sizes here derive from 60% of the screen width. For a 1000 px screen supWidth is
		// 600, so the menu button becomes 600 - 528 = 72 px square and the client logo below
		// becomes 600 - 372 = 228 px square.
		int supWidth = (int) (FormObject.getInstance().getScreenWidth() * 0.6);
		RelativeLayout.LayoutParams abParam = (RelativeLayout.LayoutParams) btnMenu.getLayoutParams();
		abParam.width = (int) (supWidth - (supWidth * 0.88));
		abParam.height =  (int) (supWidth  - (supWidth * 0.88));
		btnMenu.setLayoutParams(abParam);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {	
				mPane.openPane();			
			}
		});
		
		RelativeLayout.LayoutParams headingLogoParam = (RelativeLayout.LayoutParams) heading_logo.getLayoutParams();
		headingLogoParam.width = supWidth;
		heading_logo.setLayoutParams(headingLogoParam);
		
		logo = (ImageView)view.findViewById(R.id.imageView_clientlogo);
		RelativeLayout.LayoutParams logoParam = (RelativeLayout.LayoutParams) logo.getLayoutParams();
		logoParam.width = (int) (supWidth - (supWidth * 0.62));
		logoParam.height =  (int) (supWidth  - (supWidth * 0.62));
		logo.setLayoutParams(logoParam);
		
		retryButton_flame = (ImageButton)view.findViewById(R.id.retryButton_flame);
		retryButton_circle = (ImageButton)view.findViewById(R.id.retryButton_circle);
		loading_wrapper = (LinearLayout)view.findViewById(R.id.loading_wrapper);
		
		RelativeLayout.LayoutParams  params=(RelativeLayout.LayoutParams) retryButton_flame.getLayoutParams();
		// The size is one tenth of the screen width, which is 100 px on a 1000 px screen. The same
		// params object is given to both retry views so they share one size.
		params.width = FormObject.getInstance().getScreenWidth()/10;
		params.height = params.width; 
		retryButton_flame.setLayoutParams(params);
		retryButton_circle.setLayoutParams(params);
		
		rotation =AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_button);
		// This overrides the repeat count from the animation resource, so the rotation never ends
		// on its own.
		rotation.setRepeatCount(Animation.INFINITE);
		
		if (!FormObject.getInstance().getIsOneTimeExecuted()) {
			retryButton_circle.startAnimation(rotation);
		}else{
			FormObject.getInstance().setIsSlidingPaneLayoutSlidable(true);
			loading_wrapper.setVisibility(View.GONE);
			btnMenu.setVisibility(View.VISIBLE);
		}
		
		}catch(Exception e){
    		CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
    		alertDialog.setTitleText(getString(R.string.what_the_duck_));
    		alertDialog.show();
    	}
		
		return view;
	}

}
