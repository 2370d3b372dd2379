/*
 * Builds a scrolling list of today's shows from the shared show data. Each show with image bytes
 * that is flagged for the current day index gets an inflated row holding the picture, the show
 * name and, when a web link exists, a tappable link. Tapping a row toggles its caption, link and
 * overlay, and resetUi hides those of the other rows when one is revealed. While rows are added,
 * their heights are summed into finalScrollHeight up to the show whose time window holds the
 * current time. Any exception during building shows an alert, and the view is still returned with
 * whatever rows were already added.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.OurShowsDataModel;

import java.util.List;

public class OurShowsFragment extends Fragment{
	
	View view;
	SlidingPaneLayout mPane;
	LinearLayout image_container;
	ImageView logo;
	ScrollView scrollview;
	ImageView albumart_bg;
	LinearLayout background_color_layer;
	Bitmap bitmap;
	View image_view_overlay;
	TextView text_display;
	TextView text_link;
	int finalScrollHeight = 0;
	Button btnMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.ourshows_fragment, container, false);		
		try{			
			// Menu button opens the sliding pane
			mPane = (SlidingPaneLayout)getActivity().findViewById(R.id.pane);
			btnMenu = (Button)view.findViewById(R.id.btnMenu);
			btnMenu.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					mPane.openPane();
				}});
			//set changeable anchor dimensions
			int scrnWidth = FormObject.getInstance().getScreenWidth();
			// Sizes scale with screen width. supWidth is 60% of it, and the menu button is 12% of
			// supWidth, so a 1080-pixel screen gives supWidth 648 and a 77-pixel square button
			// (648 - 570.24, truncated).
			int supWidth = (int)(scrnWidth * 0.60);
			// These casts assume each view sits in a RelativeLayout. A different parent throws
			// ClassCastException, which the catch at the end turns into the alert.
			LayoutParams abParam = (LayoutParams) btnMenu.getLayoutParams();
			abParam.width = (int) (supWidth - (supWidth * 0.88));
			abParam.height = (int) (supWidth - (supWidth * 0.88));
			btnMenu.setLayoutParams(abParam);
			
			//set changeable logo dimensions
			logo = (ImageView)view.findViewById(R.id.imageView1);			
			LayoutParams logoParam = (LayoutParams) logo.getLayoutParams();
		    // The logo gets 38% of supWidth on each side; with supWidth 648 that is 648 - 401.76,
		    // truncated to 246 pixels.
		    logoParam.width = (int) (supWidth - (supWidth * 0.62));
		    logoParam.height = (int) (supWidth - (supWidth * 0.62));
		    logo.setLayoutParams(logoParam);		   			
		    		    		   		    
		    scrollview = (ScrollView)view.findViewById(R.id.scrollview);
		    LayoutParams scrollParam = (LayoutParams) scrollview.getLayoutParams();
		    scrollview.setLayoutParams(scrollParam);
		    scrollview.setSmoothScrollingEnabled(true);
		    scrollview.setAlwaysDrawnWithCacheEnabled(true);
			
			background_color_layer = (LinearLayout)view.findViewById(R.id.background_color_layer);
			image_container = (LinearLayout)view.findViewById(R.id.image_container);
			
			List<OurShowsDataModel> showModel = FormObject.getInstance().getShowsData();
			
			// dayX indexes each show's showDays array, so it must lie inside that array's bounds.
			int dayX = MainApplication.getDayIndex();
			int scrollHeight = 0;
			int currTime = FormObject.getInstance().getTime();
			StringBuilder sb = new StringBuilder();
			String more = getString(R.string.more);
			
			for(int x = 0; x < showModel.size(); x++){
				
				final View convertView = inflater.inflate(R.layout.custom_imageview, null);
				
				ImageView image_view = (ImageView)convertView.findViewById(R.id.image_view);
				// These fields are overwritten on every pass, so after the loop they point at the
				// last row's views. The click listener therefore looks its views up again from the
				// clicked row.
				image_view_overlay = convertView.findViewById(R.id.image_view_overlay);
				text_display = (TextView)convertView.findViewById(R.id.text_display);
				text_link = (TextView)convertView.findViewById(R.id.text_link);
												
				 // Shows without image bytes, or not airing on today's index, get no row and add
				 // nothing to the scroll sum.
				 if(showModel.get(x).image != null && showModel.get(x).showDays[dayX]) {		        		   
		        	   int imgW = MainApplication.getByteArrToBitmap(showModel.get(x).image).getWidth();
		        	   int imgH = MainApplication.getByteArrToBitmap(showModel.get(x).image).getHeight();
		        	   
		        	   convertView.setOnClickListener(new OnClickListener(){
		       			@Override
		       			public void onClick(View v) {
		       				TextView tv = (TextView)v.findViewById(R.id.text_display);
		       				TextView tl = (TextView)v.findViewById(R.id.text_link);	
		       				image_view_overlay = v.findViewById(R.id.image_view_overlay);
		       				// A visible caption means the row is showing, so caption, link and
		       				// overlay are hidden together; otherwise all three are shown.
		       				if(tv.getVisibility() == View.VISIBLE){
		       					tv.setVisibility(View.INVISIBLE);
		       					tl.setVisibility(View.INVISIBLE);
		       				image_view_overlay.setVisibility(View.INVISIBLE);
		       				}else{
		       					tv.setVisibility(View.VISIBLE);
		       					tl.setVisibility(View.VISIBLE);
		       				image_view_overlay.setVisibility(View.VISIBLE);       					
		       					// After revealing this row, the other rows that still show their
		       					// caption are hidden.
		       					resetUi(v);
		       				}       				
		       			
		       			}});
		        	
		        	 	
		        	   LayoutParams pam = (LayoutParams) image_view.getLayoutParams();
		        	   pam.width = scrnWidth; 		 
		        	   float ssX = (float) (imgW * 1.0 / pam.width);
		        	   pam.height = (int) (imgH / ssX);  
		        	   
		        	   int scrnheight = FormObject.getInstance().getScreenHeight();		 
		        	    // The height that stays in effect is a fixed fraction of the screen
		        	    // height. This same value is what the scroll sum adds for each row.
		        	    pam.height = (int) (scrnheight * 0.5432415118513774);
		        	    
		        		      	   
		        	   image_view.setLayoutParams(pam);		        	 
		        	   image_view.setImageBitmap(MainApplication.getByteArrToBitmap(showModel.get(x).image));		        	  
		        	   text_display.setTextSize(FormObject.getInstance().getTextSize());
		        	   text_display.setText(showModel.get(x).showName);
		        	   // The link is an HTML anchor around the localized "more" text.
		        	   // LinkMovementMethod makes the anchor respond to taps. The one builder is
		        	   // emptied before each use because it is shared by all rows.
		        	   if(showModel.get(x).webLink != null && !showModel.get(x).webLink.equals("")){		        	   
		        	   	   sb.setLength(0);
		        	   	   sb.append("<a href=\"");
		        	   	   sb.append(showModel.get(x).webLink);
		        	   	   sb.append("\">");
		        	   	   sb.append(more);
		        	   	   sb.append("</a>");
		        	   	   text_link.setText(Html.fromHtml(sb.toString()));
		        	   	   text_link.setMovementMethod(LinkMovementMethod.getInstance());
		        	   }
		        	   
		        	   image_container.addView(convertView);	        	   
		        	   
		        	   // A show is current when start <= currTime <= end, with both ends
		        	   // inclusive. With three 500-pixel rows where the third is current, the
		        	   // first two add 1000 and finalScrollHeight becomes 1000. A later row that
		        	   // also matches would overwrite that value.
		        	   if(showModel.get(x).showtime_start <= currTime && showModel.get(x).showtime_end >= currTime){
		        		   finalScrollHeight = scrollHeight;
		        	   }else{
		        		   scrollHeight += pam.height;
		        	   }
		         }
				
		 	}	 	 	
		 	
		}catch(Exception e){
			CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
			alertDialog.setTitleText(getString(R.string.what_the_duck_));
			alertDialog.show();			
		}				
		
		return view;
	}
	
	/**
	 * Walks every row in image_container and, for each row other than vx that currently shows its
	 * caption, hides caption, link and overlay. The clicked row is left as it is.
	 */
	private void resetUi(View vx){

		int childcount = image_container.getChildCount();
	
		for (int i=0; i < childcount; i++){
			View v = image_container.getChildAt(i);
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
