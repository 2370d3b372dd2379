/*
 * Inflates the weekly-pick screen and wires its menu button to open the activity's sliding pane,
 * sizing that button from the screen width. It also shows a faded background: the current album
 * art when FormObject has one, otherwise the bundled bg_frag drawable. Any setup exception shows
 * the alert dialog, and the partly set-up view is still returned.
 */
package com.garraren.streaming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.lite.R;

public class WeeklyPickFragment extends Fragment{
	
	View view;
	Button btnMenu;
	ImageView albumart_bg;
	SlidingPaneLayout mPane;
	Bitmap bitmap;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
    	view = inflater.inflate(R.layout.weeklypick_fragment, container, false);
        
		try {			
			mPane = (SlidingPaneLayout)getActivity().findViewById(R.id.pane);
			btnMenu = (Button) view.findViewById(R.id.btnMenu);
			
			btnMenu.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mPane.openPane();
				}
			});
			
			// Example: a 1080 px screen gives 648, and 648 − 648 × 0.88 = 77.76, cast to 77 px for
			// both width and height. That is 12% of 60% of the screen width.
			int mainScreenWidth = (int)(FormObject.getInstance().getScreenWidth()*0.6);
			
			RelativeLayout.LayoutParams abParam=(RelativeLayout.LayoutParams)btnMenu.getLayoutParams();
			abParam.width=(int) (mainScreenWidth-mainScreenWidth*0.88);
			abParam.height=(int) (mainScreenWidth-mainScreenWidth*0.88);
			btnMenu.setLayoutParams(abParam);
			
			// Decoded up front even when album art exists, as the fallback the layout listener
			// uses.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_frag);
			
			albumart_bg = (ImageView) view.findViewById(R.id.albumart_bg);
			
			ViewTreeObserver vto = albumart_bg.getViewTreeObserver(); 
			// The listener is never removed, so it runs on every global layout pass. It picks up
			// album art that appears later and calls MainApplication.getByteArrToBitmap on the
			// stored bytes again each time.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override 
				public void onGlobalLayout() {
					albumart_bg = (ImageView) view.findViewById(R.id.albumart_bg);
					if(FormObject.getInstance().getAlbumArtImage() == null){
						albumart_bg.setImageBitmap(bitmap);
					}else{
						albumart_bg.setImageBitmap(MainApplication.getByteArrToBitmap(FormObject.getInstance().getAlbumArtImage()));
					}
					// setAlpha(int) takes 0–255, so 64 is about 25% opacity.
					albumart_bg.setAlpha(64);
				}
			});
			
		} catch (Exception e) {
			CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(),CusAlrtBtnTypes.OK,CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();
		}
		
        return view;
	}
}
