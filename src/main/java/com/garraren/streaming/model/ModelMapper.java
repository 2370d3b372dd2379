/*
 * Turns the JSON held in a ResponseDataModel into model objects, or into state on the FormObject
 * singleton. Each method reads rdm.responseData, and most also push values into
 * FormObject.getInstance(): token, data version, update flags, stream links, date, login id, the
 * current song and the clock offset. Failures are swallowed rather than thrown: the String and
 * list methods return null, getNowPlayingDataModel returns a partly filled object and
 * getDateTimeDataModel returns false. Setters run as each field is read, so a failure part way
 * through leaves the earlier FormObject updates in place.
 */
package com.garraren.streaming.model;

import com.garraren.streaming.application.FormObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelMapper {

	/**
	 * Returns "" once every field has been applied, or null if any lookup or parse threw. For
	 * example, a non-numeric server_time throws at parseInt after the token has already been
	 * stored.
	 */
	public static String getGeneralDataModel(ResponseDataModel rdm) {
		String ms=null;

		try {
			if(!(rdm.responseData.getString("token")==null ||rdm.responseData.getString("token").equals(""))){
				FormObject.getInstance().setAccessToken(rdm.responseData.getString("token"));
			}
			if(!(rdm.responseData.getString("server_time")==null ||rdm.responseData.getString("server_time").equals(""))){
				int ver=Integer.parseInt(rdm.responseData.getString("server_time"));

				FormObject.getInstance().setDataVersion(ver);

			}
			
			// Only take the server's update flags when no update is still pending
			boolean upArr[]=FormObject.getInstance().getUpdateArray();
			boolean isOk=true;
			for(boolean bx:upArr){
				if(bx){
					isOk=false;
					break;
				}
			}
			if(isOk){
			JSONObject update = rdm.responseData.getJSONObject("update");

			// Flags go to indices 0, 2 and 3, and index 1 keeps its current value. Each flag is
			// true only when the server sends the string "1".
			upArr[0]=update.getString("stream").equals("1");
			upArr[2] =update.getString("show").equals("1");
			upArr[3]=update.getString("event").equals("1");
			
			FormObject.getInstance().setUpdateArray(upArr);
			}
			
			// The stream object is required: if it is absent, org.json throws here and the method
			// returns null without storing the date.
			JSONObject stream = rdm.responseData.getJSONObject("stream");
			FormObject.getInstance().setSDStream(stream.getString("sd"));
			FormObject.getInstance().setHDStream(stream.getString("hd"));
			JSONObject serverDate = rdm.responseData.getJSONObject("server_date");
			if (serverDate != null && serverDate.length() > 0) {
				FormObject.getInstance().setDay(serverDate.getString("day"));
				FormObject.getInstance().setDate(Integer.parseInt(serverDate.getString("date")));
				FormObject.getInstance().setMonth(Integer.parseInt(serverDate.getString("month")));
				FormObject.getInstance().setYear(Integer.parseInt(serverDate.getString("year")));

			}
			
			ms="";
		} catch (Exception e) {
		}
	
		
		
		return ms;

	}

	/**
	 * Stores tnl_id when it is non-empty and returns "", or returns null if the key is missing or
	 * the lookup throws.
	 */
	public static String getLoginDataModel(ResponseDataModel rdm) {
		String ms=null;

		try {
			if(!(rdm.responseData.getString("tnl_id")==null ||rdm.responseData.getString("tnl_id").equals(""))){
				FormObject.getInstance().setTNLId(rdm.responseData.getString("tnl_id"));
			}
			ms="";
		} catch (Exception e) {
		}
		
		return ms;

	}

	/**
	 * Builds one OurShowsDataModel per entry of shows. Returns an empty list when shows is empty,
	 * and null if any entry fails, dropping the entries already built.
	 */
	public static List<OurShowsDataModel> getShowsDataModel(
			ResponseDataModel rdm) {
		List<OurShowsDataModel> dataModel = new ArrayList<OurShowsDataModel>();
		try {
			if (!(rdm.responseData.getString("shows")==null ||rdm.responseData.getString("shows").equals(""))) {
			
			JSONArray showArray = rdm.responseData.getJSONArray("shows");
		    for(int i = 0; i < showArray.length(); i++) {
		    
		        OurShowsDataModel shows = new OurShowsDataModel();
		        
		        JSONObject json_data = showArray.getJSONObject(i);
		        
		        shows.showName = json_data.getString("showname");
		        shows.rpName = json_data.getString("rpname");
		        JSONArray tmpShowDays = json_data.getJSONArray("showday");
		         // showday entries map by position onto showDays, which has seven slots. An eighth
		         // entry throws, so the whole call returns null, while fewer entries leave the
		         // remaining days false.
		         for(int x=0; x<tmpShowDays.length(); x++){
		        	 if (tmpShowDays.getString(x).equals("1")){
		        		 shows.showDays[x] = true;
		        	 } else {
		        		 shows.showDays[x] = false;
		        	 }
		         }
		        JSONArray tmpShowTime = json_data.getJSONArray("showtime");
		        // showtime is read as a pair of strings, start at index 0 and end at index 1, each
		        // parsed to an int.
		        shows.showtime_start = Integer.parseInt(tmpShowTime.getString(0));
		        shows.showtime_end = Integer.parseInt(tmpShowTime.getString(1));
		        // An empty link becomes null, but a non-empty link that is not a valid URL throws
		        // and makes the call return null.
		        if (!(json_data.getString("imagelink")==null || json_data.getString("imagelink").equals("")))
		        	shows.imageLink = new URL(json_data.getString("imagelink"));
		        else
		        	shows.imageLink = null;
		        if (!(json_data.getString("backgroundlink")==null || json_data.getString("backgroundlink").equals("")))
		        	shows.backgroundLink = new URL(json_data.getString("backgroundlink"));
		        else
		        	shows.backgroundLink = null;
		        if (!(json_data.getString("weblink")==null || json_data.getString("weblink").equals("")))
		        	shows.webLink = new URL(json_data.getString("weblink"));
		        else
		        	shows.webLink = null;
		        dataModel.add(shows);
		    }
		    return dataModel;
			
			} else {
				return dataModel;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Follows the same pattern as getShowsDataModel for events: an empty events value gives an
	 * empty list, and any failure gives null.
	 */
	public static List<EventsDataModel> getEventsDataModel(
			ResponseDataModel rdm) {
		List<EventsDataModel> dataModel = new ArrayList<EventsDataModel>();
		try {
			if (!(rdm.responseData.getString("events")==null ||rdm.responseData.getString("events").equals(""))) {
			
			JSONArray eventArray = rdm.responseData.getJSONArray("events");
		    for(int i = 0; i < eventArray.length(); i++) {
		    
		        EventsDataModel events = new EventsDataModel();
		        
		        JSONObject json_data = eventArray.getJSONObject(i);

		        events.eventName = json_data.getString("name");
		        events.venue = json_data.getString("venue");
		        events.date = json_data.getString("date");
		        events.eventtime_start = Integer.parseInt(json_data.getString("time"));
		        if (!(json_data.getString("imagelink")==null || json_data.getString("imagelink").equals("")))
		        	events.imageLink = new URL(json_data.getString("imagelink"));
		        else
		        	events.imageLink = null;
		        if (!(json_data.getString("weblink")==null || json_data.getString("weblink").equals("")))
		        	events.webLink = new URL(json_data.getString("weblink"));
		        else
		        	events.webLink = null;
		        dataModel.add(events);
		    }
			}
		    return dataModel;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the message text, or null if the key is missing or the lookup throws.
	 */
	public static String getRequestResponseStatus(
			ResponseDataModel rdm) {
		try {
			String ms="";
			
			if(!(rdm.responseData.getString("message")==null ||rdm.responseData.getString("message")=="")){
				ms= rdm.responseData.getString("message");
			}
						
			return ms;
			
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Never returns null. A null rdm yields the defaults, and a failure leaves the fields read so
	 * far set and the rest at their defaults. FormObject receives the song and artist only after
	 * all four fields have parsed, including the image URL.
	 */
	public static NowPlayingDataModel getNowPlayingDataModel(
			ResponseDataModel rdm) {
		NowPlayingDataModel npdm = new NowPlayingDataModel();
		try {
			if(rdm!=null){
				npdm.artistName = rdm.responseData.getString("artistname");
				npdm.songName = rdm.responseData.getString("songname");
				// songduration arrives in seconds and is stored in milliseconds, so "215" becomes
				// 215000.
				npdm.songDuration = Integer.parseInt(rdm.responseData.getString("songduration")) * 1000;
				npdm.albumArtImageLink = new URL(rdm.responseData.getString("imagelink"));
				FormObject.getInstance().setSongName(npdm.songName);
				FormObject.getInstance().setArtistName(npdm.artistName);
			}
		} catch (Exception e) {
		}
		return npdm;
	}
	
	/**
	 * Returns false only when a lookup or parse throws. It also returns true when server_time is
	 * an empty object, in which case nothing is stored.
	 */
	public static boolean getDateTimeDataModel(ResponseDataModel rdm) {
		try {			    
			
			JSONObject serverTime = rdm.responseData.getJSONObject("server_time");

			if (serverTime != null && serverTime.length() > 0) {
				String hours = serverTime.getString("hours");
				String mins =	serverTime.getString("mins");
				// hours and mins are joined as text, so mins must have two digits: "9" and "05"
				// give 905.
				int svrTime = Integer.parseInt(hours + mins);
				Calendar c = Calendar.getInstance();
				int Hr24 = c.get(Calendar.HOUR_OF_DAY); //Hour
				int Min = c.get(Calendar.MINUTE); //Minute
				// Minutes under ten get their leading zero, as in FormObject.getTime: 14:05 is 1405.
				String tme = Hr24 + (Min < 10 ? "0" : "") + Min;
				
				int cltTime = Integer.parseInt(tme);
				// The difference is counted in minutes and stored as hours * 100 + minutes, the form
				// FormObject.getTime adds to HHMM. For example, a server value of 1410 and a client
				// time of 13:30 give 40 minutes, stored as 40; 15:10 against 13:30 is stored as 140.
				int diff = (cltTime / 100 * 60 + cltTime % 100) - (svrTime / 100 * 60 + svrTime % 100);
				FormObject.getInstance().setTimeDifference(diff / 60 * -100 + diff % 60 * -1);
			}
		    return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	
}
