/*
 * Maps each backend service to its endpoint string, read from app string resources through the
 * stored Context on every call. Only the Context constructor gives an instance whose getters work;
 * with the no-argument constructor, context stays null and every getter throws.
 */
package com.garraren.streaming.comm;

import android.content.Context;

import com.garraren.streaming.lite.R;

/**
 * Provides the service URLs stored as string resources
 * 
 */
public class URL {
	/**
	 * Used only for resource lookups; set once by the constructor.
	 */
	private Context context;
	
	/** Constructor */
	public URL(Context ctx){
		context = ctx;
	}
	/**
	 * Leaves context null.
	 */
	public URL(){
		
	}
	
	
	public String getInitializeSvcURL(){
		return context.getString(R.string.init_url);
	}
	
	public String getLoginSvcURL(){
		return context.getString(R.string.login_url);
	}
	
	public String getNowPlayingSvcURL(){
		return context.getString(R.string.nowplaying_url);
	}
	
	public String getWeeklyPickSvcURL(){
		return context.getString(R.string.weeklypick_url);
	}
	
	public String getWeeklyPickVoteSvcURL(){
		return context.getString(R.string.weeklypickvote_url);
	}

	public String getEventsSvcURL(){
		return context.getString(R.string.events_url);
	}
	
	public String getNewsSvcURL(){
		return context.getString(R.string.news_url);
	}
	public String getShowsSvcURL(){
		return context.getString(R.string.shows_url);
	}
	public String getRequestSvcURL(){
		return context.getString(R.string.request_url);
	}
	public String getStreamSvcURL(){
		return context.getString(R.string.stream_url);
	}
	public String getTimeSvcURL(){
		return context.getString(R.string.time_url);
	}
	
}
