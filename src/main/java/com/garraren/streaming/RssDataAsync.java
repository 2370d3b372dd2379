/*
 * Fetches the news RSS feed on a background thread and turns each item element into a
 * NewsDataModel holding the title, description, link, a Sinhala flag and an optional downloaded
 * image. The list is published through the static MainMenuFragment.newsList, not through the task
 * result, which is always null. onPreExecute shows the shared progress layout and disables the
 * news layout, and onPostExecute reverses both. When the menu pane is open with news selected,
 * onPostExecute also swaps a NewsFragment into pane2 and closes the pane. With no network, or on
 * any exception, the published list holds a single placeholder item instead.
 */
package com.garraren.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.View;

import com.garraren.streaming.comm.NetworkCheck;
import com.garraren.streaming.comm.XMLParser;
import com.garraren.streaming.lite.R;
import com.garraren.streaming.model.NewsDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RssDataAsync extends AsyncTask<String, String, String> {

	List<NewsDataModel> newsList;
	SlidingPaneLayout mPane;
	FragmentActivity activity;
	Context con;

	public RssDataAsync(Context con) {
		this.con = con;
	}

	public RssDataAsync() {
	}

	public RssDataAsync(FragmentActivity activity) {
		this.activity = activity;
	}

	public RssDataAsync(FragmentActivity activity, SlidingPaneLayout mPane) {

		this.activity = activity;
		this.mPane = mPane;

	}

	public String getXmlFromUrl() {
		String xml = null;
		// The feed address is built from activity, so this needs one of the constructors that set
		// activity.
		String url = new com.garraren.streaming.comm.URL(activity).getNewsSvcURL();

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		// Every exception below is only printed, so on a failed request the caller gets null
		// instead of XML.
		HttpResponse response = null;
		try {
			response = httpclient.execute(httpget);

			if (response != null) {
				InputStream inputstream = response.getEntity().getContent();

				xml = convertStreamToString(inputstream);
			} else {
				Log.e("getXmlFromUrl", "xml is null");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xml;
	}

	private String convertStreamToString(InputStream is) {
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			String line;

			// readLine drops line terminators and none are added back, so "a\nb" comes out as
			// "ab". A read error partway through is swallowed and the text read so far is
			// returned.
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {

		}
		return total.toString();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		MainMenuFragment.progress_bar_layout.setVisibility(View.VISIBLE);
		MainMenuFragment.news_layout.setEnabled(false);
	}

	@Override
	protected String doInBackground(String... params) {

		Log.e(" Rss Async do in background", "executed 1st line");

		try {
			if (NetworkCheck.isNetworkAvailable(activity)) {

				String xml = getXmlFromUrl();
				Log.e("Rss Async do in background", "executed 2nd line");

				final String KEY_ITEM = "item";
				final String KEY_TITLE = "title";
				final String KEY_DESCRIPTION = "description";
				final String KEY_LINK = "link";
				final String KEY_CATEGORY = "category";

				XMLParser xmlParser = new XMLParser();
				Document doc = xmlParser.getDomElement(xml);
				Element root = doc.getDocumentElement();
				NodeList nl = root.getElementsByTagName(KEY_ITEM);
				int size = nl.getLength();
				newsList = new ArrayList<NewsDataModel>(size);
				// Each pass adds exactly one entry before the image step, so newsList.get(i) is
				// always the model built from nl.item(i).
				for (int i = 0; i < nl.getLength(); i++) {
					Element itemElement = (Element) nl.item(i);
					NodeList description = itemElement.getElementsByTagName(KEY_DESCRIPTION);
					 // An item with no description or category element makes item(0) null. The
					 // exception that follows goes to the catch below, which discards every item
					 // parsed so far and publishes the placeholder.
					 String des = getCharacterDataFromElement((Element) description.item(0));
					Log.e("description", des );
					boolean isEncoded = false;

					NodeList category = itemElement.getElementsByTagName(KEY_CATEGORY);
					 String cat = getCharacterDataFromElement((Element) category.item(0));
						if (isSinhala(cat)) {
						isEncoded = true;
						}

					newsList.add(new NewsDataModel(xmlParser.getValue(itemElement, KEY_TITLE), des, xmlParser.getValue(itemElement, KEY_LINK), isEncoded));

					if(isImageUrlPresent(des)){
						
						String image_url = pullImageLink(des);
						Log.e("image link", image_url);
						
						// Each image is downloaded synchronously here, one item after another, so
						// the list is published only after every fetch has finished or failed.
						newsList.get(i).setImage(getImagefromLink(image_url));
						
					}else{
						
						Log.e("image url", "absent");
					}

					}
				// This is set before doInBackground returns, so it is already in place when
				// onPostExecute creates the NewsFragment.
				MainMenuFragment.newsList = newsList;
				 Log.e("Rss Async do in background", "last line");
			} else {
				Log.e("Rss Async no network", "no net");

				newsList = new ArrayList<NewsDataModel>(1);
				newsList.add(new NewsDataModel("No news", "Please retry in few seconds", "http://station.example/", false));
				MainMenuFragment.newsList = newsList;
			}

		} catch (Exception e) {
			Log.e("Rss Async do in background exception", e.toString() );
			newsList = new ArrayList<NewsDataModel>(1);
			newsList.add(new NewsDataModel("No news", "Please retry in few seconds", "http://station.example/", false));
			MainMenuFragment.newsList = newsList;
		}

		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		MainMenuFragment.progress_bar_layout.setVisibility(View.INVISIBLE);
		MainMenuFragment.news_layout.setEnabled(true);
		
		Log.e("On post", "1st line executed");
	
		// mPane and activity are dereferenced here, so this needs the (activity, mPane) constructor.
		// NewsFragment replaces pane2 only while the menu pane is open and news is selected.
		if (mPane.isOpen() && MainMenuFragment.isNewsSelected) {
			Log.e("On post", "if");
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.pane2, new NewsFragment(), "pane2");
			ft.commit();
			mPane.closePane();
			
		}
		 Log.e("On post", "News fragment loaded");
		
	}

	/** Getting the character data from the first child of an xml element **/
	public static String getCharacterDataFromElement(Element e) {
		// Only the first child counts: a text or CDATA child gives its data, while an element
		// child or no child gives "". e itself must not be null.
		Node child = e.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	/**
	 * Returns true at the first code point in U+0D80–U+0DFF, the Unicode Sinhala block. An empty
	 * string gives false.
	 */
	public boolean isSinhala(String s) {

		boolean value = false;

		for (int i = 0; i < s.length(); i++) {
			int c = s.codePointAt(i);
			if (c >= 0x0D80 && c <= 0x0DFF) {
				value = true;
				break;
			}
		}

		return value;
	}

	public String pullImageLink(String text) {

		String link = "";

		// The optional leading \( lets a link written in parentheses match together with both
		// brackets, which the loop then strips off.
		String regex = "\\(?\\b(http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		while (m.find()) {
			String urlStr = m.group();
			if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
				urlStr = urlStr.substring(1, urlStr.length() - 1);
			}
			link = urlStr;
		}

		return link;
	}

	public boolean isImageUrlPresent(String text) {
		return text.contains("http://");
	}

	/**
	 * Blocking network call; it runs inside doInBackground. Returns null if the link is malformed
	 * or the stream cannot be opened or decoded.
	 */
	public Bitmap getImagefromLink(String image_url) {
		URL my_url = null;
		try {
			my_url = new URL(image_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		Bitmap bmp = null;
		try {
			InputStream image = my_url.openConnection().getInputStream();
			bmp = BitmapFactory.decodeStream(image);
			image.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}
}
