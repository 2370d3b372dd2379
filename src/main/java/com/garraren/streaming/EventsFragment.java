/*
 * Builds a scrollable list of event cards from the event data held by the FormObject singleton,
 * inflating one custom_imageview item for each event that has image bytes and appending it to
 * image_container. Each card shows the decoded image at full screen width and the event name. When
 * the event has a non-empty web link, the card also shows a tappable HTML "more" link. Tapping a
 * card toggles its caption, link and overlay, and turning them on also hides those of every other
 * card through resetUi. Any failure while building shows the custom alert, and the view is
 * returned regardless.
 */
package com.garraren.streaming;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.EventsDataModel;

import java.util.List;

public class EventsFragment extends Fragment{
	
	View view;
	SlidingPaneLayout mPane;
	ImageView albumart_bg,logo;
	
	LinearLayout background_color_layer, image_container;
	View image_view_overlay;
	TextView text_display, text_link;
	Bitmap bitmap;
	Button btnMenu;
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.events_fragment, container, false);
	        
	        try{
	        // The pane lives in the host activity, so it is found through getActivity(); the menu
	        // button opens it.
	        mPane = (SlidingPaneLayout) getActivity().findViewById(R.id.pane);
	        btnMenu = (Button)view.findViewById(R.id.btnMenu);
	        btnMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					mPane.openPane();									
				}
			});
	        
	        int scrnWidth = FormObject.getInstance().getScreenWidth();
	        // The sizing matches the album-art screen. For a 1000 px wide screen supWidth is 600,
	        // which gives a 72 px square menu button and a 228 px square logo.
	        int supWidth = (int) (scrnWidth * 0.6);	        
    		RelativeLayout.LayoutParams abParam = (RelativeLayout.LayoutParams) btnMenu.getLayoutParams();
    		abParam.width = (int) (supWidth - (supWidth * 0.88));
    		abParam.height =  (int) (supWidth  - (supWidth * 0.88));
    		btnMenu.setLayoutParams(abParam);
    		
	        logo = (ImageView)view.findViewById(R.id.imageView1);
	        RelativeLayout.LayoutParams logoParam = (RelativeLayout.LayoutParams) logo.getLayoutParams();
	        logoParam.width = (int) (supWidth - (supWidth * 0.62));
    		logoParam.height =  (int) (supWidth  - (supWidth * 0.62));
	        logo.setLayoutParams(logoParam);	    
	        
	        ScrollView scrollview = (ScrollView)view.findViewById(R.id.scrollview);
	        // The scroll view's params are read and set back without changes.
	        RelativeLayout.LayoutParams scrollParam =(RelativeLayout.LayoutParams) scrollview.getLayoutParams();
	        scrollview.setLayoutParams(scrollParam);
	        scrollview.setSmoothScrollingEnabled(true);
	        scrollview.setAlwaysDrawnWithCacheEnabled(true);
    		background_color_layer = (LinearLayout)view.findViewById(R.id.background_color_layer);
    		image_container = (LinearLayout)view.findViewById(R.id.image_container);
    		
    		// A null list would throw on size() and end up in the alert below, skipping every card
    		// after that point.
    		List<EventsDataModel> eventModel = FormObject.getInstance().getEventsData();
    		// One builder is reused for every link and is cleared with setLength(0) before each
    		// use.
    		StringBuilder sb = new StringBuilder();
    		String more =  getString(R.string.more);
    		for(int x=0; x<eventModel.size(); x++){
    			
    			// The item is inflated with no parent and only becomes visible once it is added to
    			// image_container at the end of this iteration.
    			View convertView = inflater.inflate(R.layout.custom_imageview, null);
    			ImageView image_view = (ImageView)convertView.findViewById(R.id.image_view);
    			// This field is overwritten for each item. The click listener and resetUi look the
    			// overlay up again from the relevant card instead of relying on this value.
    			image_view_overlay = convertView.findViewById(R.id.image_view_overlay);
    			text_display = (TextView)convertView.findViewById(R.id.text_display);
    			text_link = (TextView)convertView.findViewById(R.id.text_link);
    			
    			
    			// Events without image bytes are skipped entirely, so they get no card.
    			if(eventModel.get(x).image!=null)
    			{
    				// The bytes are decoded into a bitmap to read its pixel width and height.
    				int imgW = MainApplication.getByteArrToBitmap( eventModel.get(x).image).getWidth();
    				int imgH = MainApplication.getByteArrToBitmap( eventModel.get(x).image).getHeight();
	    			// The listener reads its views from the clicked card v, so the same logic
	    			// works for whichever card was tapped.
	    			convertView.setOnClickListener(new View.OnClickListener() {
						
						// Toggles this event's caption and hides the captions of all others
						@Override
						public void onClick(View v) {
							
							TextView tv = (TextView)v.findViewById(R.id.text_display);
			    			TextView tl = (TextView)v.findViewById(R.id.text_link);
			    			image_view_overlay = v.findViewById(R.id.image_view_overlay);
			    			    			
							if(tv.getVisibility() == View.VISIBLE){
								tv.setVisibility(View.INVISIBLE);
								tl.setVisibility(View.INVISIBLE);
								image_view_overlay.setVisibility(View.INVISIBLE);
							}else{								
								tv.setVisibility(View.VISIBLE);
								tl.setVisibility(View.VISIBLE);
								image_view_overlay.setVisibility(View.VISIBLE);
								// The other cards are hidden only when this caption is turned on;
								// hiding a caption leaves the other cards untouched.
								resetUi(v);
							}
						}
					});
	    			
	    			RelativeLayout.LayoutParams pam = (RelativeLayout.LayoutParams) image_view.getLayoutParams();
	    			pam.width = scrnWidth;
	    			// ss is the scale factor from image width to screen width. A 2000 x 1000 image
	    			// on a 1000 px screen gives ss = 2.0 and a height of 500.
	    			float ss = (float) (imgW * 1. / pam.width);
		  		    pam.height = (int) (imgH / ss);
		  		    
		  		    int scrnheight = FormObject.getInstance().getScreenHeight();
		  		    // This replaces the aspect-ratio height with a fixed fraction of the screen
		  		    // height. On a 1920 px tall screen every card is 1043 px high, whatever the
		  		    // image's shape.
		  		    pam.height =(int) (0.5432415118513774 * scrnheight);
		  		    image_view.setLayoutParams(pam);
    				
    				image_view.setImageBitmap(MainApplication.getByteArrToBitmap( eventModel.get(x).image));    				
    				
    				
    				text_display.setTextSize(FormObject.getInstance().getTextSize());
    				text_display.setText(eventModel.get(x).eventName);
    				// The link is built only for a non-null, non-empty webLink; otherwise
    				// text_link keeps whatever the item layout gives it.
    				if(eventModel.get(x).webLink!=null)
    				{ if(!eventModel.get(x).webLink.equals(""))
    				{
	    				sb.setLength(0);
	    				sb.append("<a href=\"");
	    				sb.append(eventModel.get(x).webLink);
	    				sb.append("\">");
	    				sb.append(more);
	    				sb.append("</a>");
	    				// Html.fromHtml turns the anchor into a URLSpan, and LinkMovementMethod
	    				// makes that span respond to taps.
	    				text_link.setText(Html.fromHtml(sb.toString()));
	    				text_link.setMovementMethod(LinkMovementMethod.getInstance());
    				}
    				}
    			
    				
    				image_container.addView(convertView);
    			
    			}
    		}
    		
    		}catch(Exception e){
        		CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
        		alertDialog.setTitleText(getString(R.string.what_the_duck_));
        		alertDialog.show();
        	}
    		
	        return view;
	    }
	 
	 // Hides the caption of every event item except the given one
	 private void resetUi(View vx){
		 int childcount = image_container.getChildCount();			
			for(int i=0; i<childcount; i++){
				View v = image_container.getChildAt(i);	
				// The clicked card is excluded by equals, so it keeps its newly shown caption.
				// Cards whose caption is already hidden are left as they are.
				if(!v.equals(vx)){
	    			TextView tv = (TextView)v.findViewById(R.id.text_display);
	    			TextView tl = (TextView)v.findViewById(R.id.text_link);
	    			image_view_overlay = v.findViewById(R.id.image_view_overlay);
	    		
					if(tv.getVisibility() == View.VISIBLE){
						tv.setVisibility(View.INVISIBLE);
						tl.setVisibility(View.INVISIBLE);
						image_view_overlay.setVisibility(View.INVISIBLE);
					}
				}
			}
	 }

}
