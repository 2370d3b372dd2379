/*
 * Shows a news list taken from MainMenuFragment.newsList, with a menu button that opens the host
 * activity's SlidingPaneLayout and row taps that open each item's link in a browser. Sizes for the
 * menu button and logo are derived from the screen width held by FormObject. CustomArrayAdapter
 * builds each row, choosing the item's bitmap or a default icon, trimming descriptions that
 * contain ">" to their part between the first and second ">", and using a bundled typeface for
 * encoded items.
 */
package com.garraren.streaming;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garraren.streaming.application.CusAlrtBtnTypes;
import com.garraren.streaming.application.CusAlrtIconTypes;
import com.garraren.streaming.application.CustomAlertDialog;
import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.NewsDataModel;

import java.util.List;

public class NewsFragment extends Fragment {
    	
	Button btnMenu;
	SlidingPaneLayout mPane;
	ImageView logo;
	View view;
	LinearLayout background_color_layer;
	ImageView albumart_bg;
	LinearLayout image_container;
	TextView text_display;
	TextView text_link;
	View image_view_overlay;
	Bitmap bitmap;
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
   
		view = inflater.inflate(R.layout.news_fragment, container, false);
		try {   		
    		
    		
    		// Looked up in the activity rather than in this fragment's view, so the host layout
    		// has to provide R.id.pane.
    		mPane = (SlidingPaneLayout) getActivity().findViewById(R.id.pane);
    		btnMenu = (Button) view.findViewById(R.id.btnMenu);
    		btnMenu.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				mPane.openPane();
    			}
    		});
    		
    		int scrnWidth = FormObject.getInstance().getScreenWidth(); // This will be the screen width
        	// The menu button side is 12% of this width, e.g. a 1000-pixel screen gives supWidth
        	// 600 and a side of about 72, truncated by the cast.
        	int supWidth = (int) (scrnWidth * 0.6); //  options menu's width
    		
    		RelativeLayout.LayoutParams abParam = ((RelativeLayout.LayoutParams) btnMenu.getLayoutParams());
        	abParam.width = (int) (supWidth - (supWidth * 0.88));
        	abParam.height =(int) (supWidth - (supWidth * 0.88));
        	
        	
	        btnMenu.setLayoutParams(abParam);
	        
	        logo = (ImageView) view.findViewById(R.id.imageView1);
	        RelativeLayout.LayoutParams logoParam =  ((RelativeLayout.LayoutParams) logo.getLayoutParams() );
	        
	        // The logo side is 38% of supWidth, e.g. about 228 for a supWidth of 600.
	        logoParam.width = (int) (supWidth - (supWidth * 0.62)); //  logo's width will be  this value
	        logoParam.height = (int) (supWidth - (supWidth * 0.62));
	        
	        
	        logo.setLayoutParams(logoParam);
	        
    		// Creating news list view object
    		final CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), MainMenuFragment.newsList);
    		ListView newsListView = (ListView) view.findViewById(R.id.newsListView);
    		
    		newsListView.setAdapter(adapter);
    				
    		// Capturing news links and launch into a web browser
    		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			
    			@Override
    			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
    				// Any exception, such as a missing link or no app that can view it, is
    				// swallowed, so such a tap does nothing.
    				try { 
	    				NewsDataModel item = adapter.getItem(position);
	    				Uri uriUrl = Uri.parse(item.getLink());
	    				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		             	getActivity().startActivity(launchBrowser);	 
    				} catch (Exception e) {}
    			}
    		});
    	} catch (Exception e) {
        	CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CusAlrtBtnTypes.OK, CusAlrtIconTypes.DUCK);
        	alertDialog.setTitleText(getString(R.string.what_the_duck_));
        	alertDialog.show();
    	}
		return view;
	}
	
	/**
	 * Returns the part between the first and second ">". For example, "x>y>z" gives "y", "x>y"
	 * gives "y" and "x>" gives "".
	 */
	public String split(String splitString) {
		String delims = ">";
		// The limit -1 keeps trailing empty strings, so "x>" still yields a second element instead
		// of a one-element array.
		String arr [] = splitString.split(delims, -1);
	
		return arr[1];
	}
	
	/**
	 * A true result guarantees at least one ">", which is what split needs to find a second
	 * element.
	 */
	public boolean isDataAttachedtoDes(String text) {
		if (text.contains(">"))
			return true;
		return false;
	}
	
	public class CustomArrayAdapter extends ArrayAdapter<NewsDataModel>{
		 
		private final Context context;
		private final List<NewsDataModel> values;
	 
		public CustomArrayAdapter(Context context, List<NewsDataModel> values) {
			super(context, R.layout.news_list_row, values);
			this.context = context;
			this.values = values;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView = inflater.inflate(R.layout.news_list_row, parent, false);
			
			ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			
			// Items without a bitmap show the default news drawable.
			if (values.get(position).getImage() != null)
				imageView.setImageBitmap(values.get(position).getImage());
			else
				imageView.setImageResource(R.drawable.news);
			
				String des = values.get(position).getDescription();
				// Only descriptions containing ">" are trimmed; the others are shown whole.
				if (isDataAttachedtoDes(des))
					des = split(des);
	
			
			
			
			if (values.get(position).isEncoded()) {
				// Read from the app's assets for each encoded row and applied to both the title
				// and the description.
				Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"ARADANA.TTF"); 
				
				TextView textView1 = (TextView) rowView.findViewById(R.id.title);
				textView1.setTypeface(type);
				textView1.setText(values.get(position).getTitle());
				
				
				TextView textView2 = (TextView) rowView.findViewById(R.id.des);
				textView2.setTypeface(type);			
				textView2.setText(des);
			} else {
				TextView textView1 = (TextView) rowView.findViewById(R.id.title);
				TextView textView2 = (TextView) rowView.findViewById(R.id.des);
				textView1.setText(values.get(position).getTitle());
				textView2.setText(des);
			}
			return rowView;
		}
	} 
}
