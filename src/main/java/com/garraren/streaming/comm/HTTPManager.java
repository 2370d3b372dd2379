/*
 * Sends each app service call as a form-encoded POST and turns the reply into a ResponseDataModel.
 * Each request method looks up its endpoint through URL, builds name/value pairs (mostly the
 * access token from the FormObject singleton), wraps them in MyTaskParams and hands them to
 * httpManagerExecute. That method reads the whole body and parses it as one JSON object. Failures
 * do not throw to callers: errorHandler turns them into error models with a localized message. The
 * image methods fetch linked pictures, decode them at half size and store them as byte arrays on
 * list items or in FormObject; all methods block on network I/O.
 */
package com.garraren.streaming.comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garraren.streaming.application.FormObject;
import com.garraren.streaming.application.MainApplication;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.EventsDataModel;
import com.garraren.streaming.model.OurShowsDataModel;
import com.garraren.streaming.model.RequestDataModel;
import com.garraren.streaming.model.ResponseDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPManager{
    /**
     * Address that getXmlFromUrl posts to.
     */
    String xml;
    /**
     * Connect timeout in milliseconds (10 s), applied to every request in httpManagerExecute.
     */
    int   con_timeout  = 10000;
    /**
     * Socket read timeout in milliseconds (12 s): the longest wait for data once connected.
     */
    int   so_timeout  = 12000;
    /**
     * Resolves endpoint strings, the api key and every error message, so it must be non-null for
     * any method here to work.
     */
    Context context=null; 

   
    public HTTPManager(Context context){
       this.context = context;
        
    }


    /**
     * Posts an empty form to the address held in xml. Any failure yields the general error model.
     */
    public ResponseDataModel getXmlFromUrl() {
        ResponseDataModel resDataModel = null;
        try {
        	 // An empty pair list gives a POST with an empty form body.
        	 MyTaskParams taskParams = new MyTaskParams(xml,new ArrayList<NameValuePair>());
        	 resDataModel = httpManagerExecute(taskParams);
        } catch (Exception e) {
        	
        	resDataModel  =errorHandler(context.getString(R.string.error_general ));
        }

        return resDataModel;
    }
  
    
    /**
     * Posts the api key from resources and the data version held in FormObject to the initialize
     * endpoint.
     */
    public ResponseDataModel getInitServiceData() {
        ResponseDataModel resDataModel = null;
        try {
        	String url = new URL(context).getInitializeSvcURL();
        	String apikey = context.getResources().getString(R.string.apikey);
        	int data_ver =FormObject.getInstance().getDataVersion();
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        	nameValuePairs.add(new BasicNameValuePair("api_key",apikey)); 
        	nameValuePairs.add(new BasicNameValuePair("data_ver",Integer.toString(data_ver)));
        	
        	MyTaskParams taskParams = new MyTaskParams(url,nameValuePairs);
        	 resDataModel = httpManagerExecute(taskParams);
       } catch (Exception e) {
       	
       	resDataModel  =errorHandler(context.getString(R.string.error_general ));
       }

        return resDataModel;
    }
    
    /**
     * Posts the access token and the profile fields cached in FormObject to the login endpoint;
     * the list starts with capacity 2 but grows to nine pairs.
     */
    public ResponseDataModel sendFacebookUserData() {
        ResponseDataModel resDataModel = null;
        try {
        	String url = new URL(context).getLoginSvcURL();
        	String access_token = FormObject.getInstance().getAccessToken();
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        	nameValuePairs.add(new BasicNameValuePair("access_token",access_token)); 
        	
        	
        	nameValuePairs.add(new BasicNameValuePair("name",FormObject.getInstance().getFbName()));  
        	nameValuePairs.add(new BasicNameValuePair("fb_id",FormObject.getInstance().getFbUserId())); 

        	nameValuePairs.add(new BasicNameValuePair("email",FormObject.getInstance().getFbEmail()));
        	nameValuePairs.add(new BasicNameValuePair("birthday",FormObject.getInstance().getFbBirthday())); 
        	nameValuePairs.add(new BasicNameValuePair("location",FormObject.getInstance().getFbLocation())); 
        	nameValuePairs.add(new BasicNameValuePair("gender",FormObject.getInstance().getFbGender()));
        	// The mobile field is always sent empty.
        	nameValuePairs.add(new BasicNameValuePair("mobile","")); 
        	nameValuePairs.add(new BasicNameValuePair("page_like",FormObject.getInstance().getFbMusicLiked() )); 
        	
        	
        	MyTaskParams taskParams = new MyTaskParams(url,nameValuePairs);
        	 resDataModel = httpManagerExecute(taskParams);
       } catch (Exception e) {
       	
       	resDataModel  =errorHandler(context.getString(R.string.error_general ));
       }

        return resDataModel;
    }

    
    /**
     * Posts only the access token to the shows endpoint; the reply JSON is returned unparsed
     * beyond the top-level object.
     */
    public ResponseDataModel getOurShowsData() {
        ResponseDataModel resDataModel = null;
        try {
        	String url = new URL(context).getShowsSvcURL();
        	String access_token = FormObject.getInstance().getAccessToken();
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        	nameValuePairs.add(new BasicNameValuePair("access_token",access_token)); 
        			
        	MyTaskParams taskParams = new MyTaskParams(url,nameValuePairs);
        	 resDataModel = httpManagerExecute(taskParams);
       } catch (Exception e) {
       	
       	resDataModel  =errorHandler(context.getString(R.string.error_general ));
       }

        return resDataModel;
    }
  
    
    
    /**
     * Same request shape as getOurShowsData, sent to the events endpoint.
     */
    public ResponseDataModel getEventsData() {
        ResponseDataModel resDataModel = null;
        try {
        	String url = new URL(context).getEventsSvcURL();
        	String access_token = FormObject.getInstance().getAccessToken();
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        	nameValuePairs.add(new BasicNameValuePair("access_token",access_token)); 
        			
        	MyTaskParams taskParams = new MyTaskParams(url,nameValuePairs);
        	 resDataModel = httpManagerExecute(taskParams);
       } catch (Exception e) {
       	
       	resDataModel  =errorHandler(context.getString(R.string.error_general ));
       }

        return resDataModel;
    }

    
    
/**
 * Same request shape as getOurShowsData, sent to the now-playing endpoint.
 */
public ResponseDataModel getNowPlayingData() {
        ResponseDataModel resDataModel = null;
        try {
        	String url = new URL(context).getNowPlayingSvcURL();
        	String access_token = FormObject.getInstance().getAccessToken();
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        	nameValuePairs.add(new BasicNameValuePair("access_token",access_token)); 
        			
        	MyTaskParams taskParams = new MyTaskParams(url,nameValuePairs);
        	 resDataModel = httpManagerExecute(taskParams);
       } catch (Exception e) {
       	
       	resDataModel  =errorHandler(context.getString(R.string.error_general ));
       }

        return resDataModel;
    }

/**
 * Posts an empty form (no token) to the time endpoint.
 */
public ResponseDataModel getDateTimeData() {
    ResponseDataModel resDataModel = null;
    try {
    	String url = new URL(context).getTimeSvcURL();
    	
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    			
    	MyTaskParams taskParams = new MyTaskParams(url,nameValuePairs);
    	 resDataModel = httpManagerExecute(taskParams);
   } catch (Exception e) {
   	
   	resDataModel  =errorHandler(context.getString(R.string.error_general ));
   }

    return resDataModel;
}
    
    /**
     * Fills each item's image field in place and returns the same list. Items with a null
     * imageLink keep whatever image they already had; a failure on one item only clears that
     * item's image and the loop goes on.
     */
    public List<OurShowsDataModel> downloadOurShowsImages(Activity act,List<OurShowsDataModel> showData ) 
    {
    	for (OurShowsDataModel data :  showData) {
    		
    	    try 
    	    {
            	if (data.imageLink != null) {
            		
            		    Bitmap temp;
            		    BitmapFactory.Options bitmapOption=new BitmapFactory.Options();
    	        		// Sample size 2 decodes at half width and height, e.g. an 800x600 picture
    	        		// becomes 400x300, a quarter of the pixels.
    	        		bitmapOption.inSampleSize=2;
       				     InputStream image = data.imageLink.openConnection().getInputStream();
       				     // decodeStream returns null for undecodable data, and that null is passed
       				     // on to getBitmapToByteArr.
       				     temp = BitmapFactory.decodeStream(image,null,bitmapOption);
       				     image.close();
            			
    	        	     byte[] img = MainApplication.getBitmapToByteArr(temp);
    		             data.image  = img;
    			    	
            	}
            } catch (Exception e) {
            	data.image = null; 
            }
    	}
    	
    return showData;
    }
    
    
    
    /**
     * Same per-item download, decode and fallback rules as downloadOurShowsImages, applied to
     * events.
     */
    public List<EventsDataModel> downloadEventsImages(Activity act,List<EventsDataModel> eventsData ) 
    {
    	for (EventsDataModel ourEventsDataModel :  eventsData) {
    		
    	    try 
    	    {
            	if (ourEventsDataModel.imageLink != null) {
            		
            		    Bitmap temp;
            		    BitmapFactory.Options bitmapOption=new BitmapFactory.Options();
    	        		bitmapOption.inSampleSize=2;
       				     InputStream image = ourEventsDataModel.imageLink.openConnection().getInputStream();
       				     temp = BitmapFactory.decodeStream(image,null,bitmapOption);
       				     image.close();
            			
    	        	     byte[] img = MainApplication.getBitmapToByteArr(temp);
    	        	     ourEventsDataModel.image = img;
    			    	
            	}
            } catch (Exception e) {
            	ourEventsDataModel.image = null; 
            }
    	}
    	
    return eventsData;
    }
    /**
     * Stores the result in FormObject rather than returning it; a null imageLink leaves the stored
     * album art untouched.
     */
    public void downloadAlbumArtImage(Activity act,java.net.URL imageLink)
    {    	
    	    try 
    	    {
            	if (imageLink != null) {
         		    Bitmap temp;
         		    BitmapFactory.Options bitmapOption=new BitmapFactory.Options();
    	        		bitmapOption.inSampleSize=2;
       				     InputStream image = imageLink.openConnection().getInputStream();
       				     temp = BitmapFactory.decodeStream(image,null,bitmapOption);
       				     image.close();
       				     
       				   // Keep the previous album art when the new image cannot be decoded
       				   if(temp == null && FormObject.getInstance().getAlbumArtImage()!= null)
       				     {
       				    	 FormObject.getInstance().setAlbumArtImage(FormObject.getInstance().getAlbumArtImage());
       				     }
       				     else
       				     {
       				    	  // Also reached when decoding fails and no earlier art exists, so
       				    	  // null goes to getBitmapToByteArr.
       				    	  FormObject.getInstance().setAlbumArtImage( MainApplication.getBitmapToByteArr(temp));
       				     }
    			    	
            	}
            } catch (Exception e) {
            	// Any exception clears the stored art, unlike a decode failure, which keeps the
            	// earlier image.
            	FormObject.getInstance().setAlbumArtImage(null);
            }
    
    }
    
    
    /**
     * Posts a song request: the token and tnl_id from FormObject plus the four fields of
     * requestData, sent as given.
     */
    public ResponseDataModel sendRequestData(RequestDataModel requestData)
    {
        ResponseDataModel resDataModel = null;
        try {
        	
        	String url = new URL(context).getRequestSvcURL();
        	String access_token = FormObject.getInstance().getAccessToken();
        	String tnl_id = FormObject.getInstance().getTNLId();
        	
        	
        	// Initial capacity 1 only; the list grows to six pairs.
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        	nameValuePairs.add(new BasicNameValuePair("access_token",access_token));
        	nameValuePairs.add(new BasicNameValuePair("tnl_id",tnl_id));
        	nameValuePairs.add(new BasicNameValuePair("requester_name",requestData.requesterName));
        	nameValuePairs.add(new BasicNameValuePair("song_name",requestData.songName));
        	nameValuePairs.add(new BasicNameValuePair("song_artist",requestData.artist));
        	nameValuePairs.add(new BasicNameValuePair("dedication",requestData.dedication));
        			
        	MyTaskParams taskParams = new MyTaskParams(url,nameValuePairs);
        	 resDataModel = httpManagerExecute(taskParams);
       } catch (Exception e) {
       	
       	resDataModel  =errorHandler(context.getString(R.string.error_general ));
       }

        return resDataModel;
    }
       
    
    
    /**
     * Although declared varargs, only params[0] is read; calling with no arguments raises an index
     * exception that ends in the general error model.
     */
    protected  ResponseDataModel httpManagerExecute(MyTaskParams... params)
    {
            ResponseDataModel resDataModel = new ResponseDataModel();
         	 InputStream inputStream =null;
         	 BufferedReader reader=null;
         	    
         	    try 
         	    {
            String url = params[0].URL;
            List<NameValuePair> nameValuePairs = params[0].nameValuePairs;
        	 
              HttpParams httpParameters = new BasicHttpParams();
         	 HttpConnectionParams.setConnectionTimeout(httpParameters, con_timeout);
         	 HttpConnectionParams.setSoTimeout(httpParameters, so_timeout);
         	 HttpPost httpPost = new HttpPost(url);
         	 httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
         	 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
         	    // The HTTP status is not checked, so an error page's body still goes to the JSON
         	    // parser and usually ends as the JSON error model.
         	    inputStream = new DefaultHttpClient(httpParameters).execute(httpPost).getEntity().getContent();
         	    // Decodes the reply as UTF-8; the 8-character buffer size only affects read
         	    // chunking.
         	    reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
         		StringBuilder sb = new StringBuilder();
         		
         		// readLine drops line endings and each line gets "\n" back, so a body "a\r\nb" is
         		// rebuilt as "a\nb\n".
         		for(String line = null; (line = reader.readLine()) != null;)
         		{
         			sb.append(line + "\n");
         		}
         		Log.e("sb", sb.toString());
         		// The body must be a single JSON object; a top-level array or empty body throws
         		// JSONException.
         		resDataModel.responseData = new JSONObject(sb.toString());
         	    }
         	    
         	    catch(ConnectTimeoutException e)
         	    {
         	    	// This handler must stay ahead of the IOException handler, since
         	    	// ConnectTimeoutException is an IOException subclass.
         	    	resDataModel  =errorHandler(context.getString(R.string.error_timeout ));
         	    }
         	    catch(IOException e)
         	    {
         	    	// A read timeout raises SocketTimeoutException, an IOException, so it lands
         	    	// here rather than under the timeout message.
         	    	resDataModel  =errorHandler(context.getString(R.string.error_io));
         	    }
         	    catch (JSONException e) 
         		{
         			resDataModel  =errorHandler(context.getString(R.string.error_jsonexception ));
         		}
         		catch(Exception e){
         			
         			// Catches anything else, such as runtime exceptions from building the request.
         			resDataModel  =errorHandler(context.getString(R.string.error_general ));
         		}
         	    finally 
         	    {
         	        // Errors while closing are swallowed because the result has already been
         	        // decided.
         	        try {if(inputStream != null)inputStream.close();
         	        	if(reader != null)reader.close();
         	        	}
         	            catch(Exception e){}
         	        }
    		return resDataModel;
    }
    
    
    
    
    /**
     * Builds a failed result: isError is true, the message is set and responseData is null, so
     * callers test isError before reading data.
     */
    protected ResponseDataModel errorHandler(String errMsg){
    	ResponseDataModel resDataModel = new ResponseDataModel();
    	resDataModel.isError = true;
    	resDataModel.errorMessage = errMsg;
		resDataModel.responseData = null;
    	return resDataModel;
    }
    
    
    /**
     * Carries one request's endpoint and form pairs into httpManagerExecute; the constructor
     * replaces the default list with the one passed in.
     */
    static class MyTaskParams {
    	 
        String URL = "";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        MyTaskParams(String pURL,List<NameValuePair> nvPairs){
        	URL = pURL;
        	nameValuePairs = nvPairs;
        }
    }
       
}
