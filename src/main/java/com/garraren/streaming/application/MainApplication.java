/*
 * Application-wide helpers around the FormObject singleton. On process start it resets the
 * singleton and reloads the fields saved by foSaveChanges. Static helpers measure the screen,
 * derive a text size, mask images into a square, fetch the signed-in Facebook profile, and convert
 * between bitmaps and PNG bytes. getScreenDimensions should run before getScreenTextSize and the
 * image and profile helpers, since each sizes its output from the stored screen width.
 */
package com.garraren.streaming.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {

	/**
	 * 
	 * This class is created for most of the generic functions and variables used in almost all
	 * activities, like, saving/getting FormObject, getting profile data from facebook, getting
	 * screen text size, getting screen dimension on runtime, etc.
	 * 
	 */

	public static int ANIME_DURATION = 500;
	public static int ANIME_DURATION_POWBY = 3000;
	/**
	 * Text size stored when measuring or the display query fails.
	 */
	static float ifErrorDefaultSize = 15;
	/**
	 * Private app file holding the serialized FormObject; writing and reading both use this name.
	 */
	static String FILENAME = "formObject.ssm";

	@Override
	public void onCreate() {
		super.onCreate();
		// Drops any instance left in the static field so start-up begins from constructor defaults
		// before the saved fields are copied in.
		if (FormObject.getInstanceOneTime() != null) {
			FormObject.setInstanceOneTime(null);
		}

		FormObject.getInstance();
		getSavedFormObject(getApplicationContext());
	}

	// Serializing FormObject to Disk
	public static synchronized void foSaveChanges(Context context) {
		// Writes the whole current singleton with Java serialization, overwriting the file, and is
		// synchronized on the class so two saves do not interleave. A null context does nothing,
		// and any failure is only printed.
		if (context != null) {
			try {
				FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				try {
					ObjectOutputStream out = new ObjectOutputStream(fos);
					out.writeObject(FormObject.getInstance());
					out.close();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Getting Previously Saved FormObject - Override Changes to Main FormObject
	// Instance
	private synchronized void getSavedFormObject(Context context) {
		// Reads the saved object into a separate instance, then copies only the token, data
		// version, update flags, TNLId, profile fields and picture, stream links, and show and
		// event lists into the singleton. Text size, screen size, date, offset and login status
		// keep their current values. On first start the file is missing, and the caught exception
		// leaves every default in place.
		try {
			FileInputStream fis = context.openFileInput(FILENAME);
			ObjectInputStream in = new ObjectInputStream(fis);
			FormObject fo = (FormObject) in.readObject();
			in.close();

			FormObject.getInstance().setAccessToken(fo.getAccessToken());
			FormObject.getInstance().setDataVersion(fo.getDataVersion());
			FormObject.getInstance().setUpdateArray(fo.getUpdateArray());
			FormObject.getInstance().setTNLId(fo.getTNLId());

			FormObject.getInstance().setFbName(fo.getFbName());
			FormObject.getInstance().setFbEmail(fo.getFbEmail());
			FormObject.getInstance().setFbBirthday(fo.getFbBirthday());
			FormObject.getInstance().setFbLocation(fo.getFbLocation());
			FormObject.getInstance().setFbGender(fo.getFbGender());
			FormObject.getInstance().setFbMusicLiked(fo.getFbMusicLiked());
			FormObject.getInstance().setFbUsername(fo.getFbUsername());
			FormObject.getInstance().setFbUserId(fo.getFbUserId());

			FormObject.getInstance().setFbProfilePicture(fo.getFbProfilePicture());
			FormObject.getInstance().setSDStream(fo.getSDStream());
			FormObject.getInstance().setHDStream(fo.getHDStream());
			FormObject.getInstance().setShowsData(fo.getShowsData());
			FormObject.getInstance().setEventsData(fo.getEventsData());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the display's width and height in pixels. Any failure is ignored, leaving the
	 * previous value or the default of 1.
	 */
	public static void getScreenDimensions(Activity act) {
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			FormObject.getInstance().setScreenWidth(displaymetrics.widthPixels);
			FormObject.getInstance().setScreenHeight(displaymetrics.heightPixels);

		} catch (Exception e) {

		}
	}

	/**
	 * Fits the word "text" into 6% of the stored width and 9% of the stored height, then caps the
	 * size by the display density truncated to an int. For density 2.625 the value is 2, so a
	 * fitted 24 becomes 17; for density 0.75 the value is 0 and no cap applies. Any failure stores
	 * ifErrorDefaultSize.
	 */
	public static void getScreenTextSize(Activity act) {
		try {
			int screenWidth = FormObject.getInstance().getScreenWidth();
			int screenHeight = FormObject.getInstance().getScreenHeight();
			float val = getFittingTextSize("text", (int) (screenWidth * 0.06), (int) (screenHeight * 0.09));

			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int density = (int) metrics.density;
			if (density == 1 && val > 20) {
				val = 20f;
			}
			if (density == 2 && val > 17) {
				val = 17f;
			}
			if (density >= 3 && val > 15) {
				val = 15f;
			}

			FormObject.getInstance().setTextSize(val);
		} catch (Exception e) {
			FormObject.getInstance().setTextSize(ifErrorDefaultSize);
		}
	}

	/*
	 * 'Methods below used for getting text size'
	 */

	private static float getFittingTextSize(String text, int desiredWidth, int desiredHeight) {
		// Scales the paint's default size by desiredWidth over the measured width, measuring again
		// after the first pass, then shrinks the size if the line is too tall. For example, if
		// "text" measures 20 px at size 12 and desiredWidth is 64, the size becomes (int)(3.2 *
		// 12) = 38. If the line is then 50 px tall against desiredHeight 40, it becomes (int)(0.8
		// * 38) = 30.
		float f;
		try {
			Paint paint = new Paint();
			float text_width = paint.measureText(text);
			float tf_val = (int) ((desiredWidth / text_width) * paint.getTextSize());
			paint.setTextSize(tf_val);
			text_width = paint.measureText(text);
			tf_val = (int) ((desiredWidth / text_width) * paint.getTextSize());
			paint.setTextSize(tf_val);
			Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
			float text_height = (float) (fmi.descent - fmi.ascent);
			if (text_height > desiredHeight) {
				tf_val = (int) (desiredHeight / text_height * tf_val);
				paint.setTextSize(tf_val);
			}
			f = tf_val;
		} catch (Exception e) {
			f = ifErrorDefaultSize;
		}
		return f;
	}

	/*
	 * 'Methods below used for making rounded image'
	 */

	public static Bitmap getRoundedRectBitmap(Activity act, Bitmap bitmap, boolean needResize) {
		// Draws into a square of side (int)((int)(screenWidth / 2.6) * 0.60); width 1080 gives 415
		// and then 249 px. SRC_IN keeps only pixels over the filled mask, which starts at (7, 7),
		// so a 7-pixel strip along the top and left stays transparent. Without needResize the
		// source is drawn unscaled from its top-left corner. Any failure returns null.
		Bitmap result = null;
		try {
			Bitmap resizedbitmap = null;
			int ss = FormObject.getInstance().getScreenWidth();
			ss = (int) (ss / 2.6);
			int pixels = (int) (ss * 0.60);
			if (needResize) {
				resizedbitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, true);
			}
			result = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			int color = 0xff424242;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, pixels, pixels);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);

			int x = 7;
			int y = 7;
			int right = x + pixels;
			int bottom = right + pixels;

			canvas.drawRect(x, y, right, bottom, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			if (needResize) {
				canvas.drawBitmap(resizedbitmap, rect, rect, paint);
			} else {
				canvas.drawBitmap(bitmap, rect, rect, paint);
			}
			return result;
		} catch (Exception e) {
			result = null;
			return result;
		}
	}

	/*
	 * 'Methods below used for Facebook login and get data'
	 */

	public static void getFacebookProfileData(Activity act) {
		// Runs only when the active session is open, and makes blocking Graph requests with
		// executeAndWait. The stages run in order: picture, profile fields, then music likes. Each
		// success is saved with foSaveChanges, so a later failure keeps earlier results.
		try {
			
			if (Session.getActiveSession().isOpened()) {
				int ss = FormObject.getInstance().getScreenWidth();
				ss = (int) (ss / 2.6);
				int profilePicWidth = (int) (ss * 0.60);

				Bundle params = new Bundle();
				// Asks for the picture URL as JSON rather than a redirect, at the same side length
				// getRoundedRectBitmap uses.
				params.putBoolean("redirect", false);
				params.putString("height", "" + profilePicWidth);
				params.putString("type", "normal");
				params.putString("width", "" + profilePicWidth);

				// Get profile pic from graphpath
				Request request = new Request(Session.getActiveSession(), "/me/picture", params,
						HttpMethod.GET);
				Response response = request.executeAndWait();

				// A failed picture request clears the stored picture and skips the profile and
				// music stages.
				if (response.getError() != null) {
					FormObject.getInstance().setFbProfilePicture(null);
				} else {
					JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
					URL img_value = new URL(jsonObject.getJSONObject("data").getString("url"));
					InputStream picture = img_value.openConnection().getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(picture);
					picture.close();
					byte[] arr = getBitmapToByteArr(bitmap);
					FormObject.getInstance().setFbProfilePicture(arr);

					foSaveChanges(act);

					//Get profile data from graphpath
					request = new Request(Session.getActiveSession(), "/me/", null, HttpMethod.GET);
					response = request.executeAndWait();
					if (response.getError() != null) {
						// profile picture is already saved
					} else {
						JSONObject jso = response.getGraphObject().getInnerJSONObject();
						try {
							// A field the profile leaves out, such as username, is stored as "".
							// "location" is an object, of which its "name" is kept.
							FormObject.getInstance().setFbName(jso.optString("name"));
							FormObject.getInstance().setFbUsername(jso.optString("username"));
							FormObject.getInstance().setFbUserId(jso.optString("id"));
							FormObject.getInstance().setFbEmail(jso.optString("email"));
							FormObject.getInstance().setFbBirthday(jso.optString("birthday"));
							FormObject.getInstance().setFbLocation(new JSONObject(jso.optString("location", "{}")).optString("name"));
							FormObject.getInstance().setFbGender(jso.optString("gender"));

							foSaveChanges(act);
							
							//Get music likes from graphpath, page by page until an empty or unreadable page
							StringBuilder sb = new StringBuilder();
							boolean proceed = true;
							String reqURL = "/me/music";
							response = new Request(Session.getActiveSession(), reqURL, null,
									HttpMethod.GET).executeAndWait();
							// Names are joined with a trailing #@#, e.g. "A#@#B#@#". The loop ends
							// on an empty data array, a page with no next page or a JSONException,
							// and then the collected names are saved.
							while (proceed) {
								try {
									JSONArray dataArr = response.getGraphObject()
											.getInnerJSONObject().getJSONArray("data");
									if (dataArr.length() <= 0)
										proceed = false;
									for (int i = 0; i < dataArr.length(); i++) {
										JSONObject json_data = dataArr.getJSONObject(i);
										sb.append(json_data.getString("name") + "#@#");
									}
									if (proceed) {
										// Follows the paging link of the current response; when
										// there is no next page the request is null, which ends
										// the loop.
										request = response
												.getRequestForPagedResults(Response.PagingDirection.NEXT);
										proceed = request != null;
									}
									if (proceed)
										response = request.executeAndWait();
								} catch (JSONException e) {
									proceed = false;
									break;
								}
							}
							FormObject.getInstance().setFbMusicLiked(sb.toString());

							foSaveChanges(act);

						} catch (Exception e) {
							// profile picture is already saved
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure outside the inner blocks, such as an unreadable picture response, clears
			// the picture in memory without saving.
			FormObject.getInstance().setFbProfilePicture(null);
		}
	}

	/*
	 * 'Methods below used for Convertion purpose'
	 */
	public static int getDayIndex() {
		// Maps the stored English day name, in any case and trimmed of spaces, to 0 for Monday
		// through 6 for Sunday. An unknown name or a null day gives 0, so the result is always
		// between 0 and 6.
		int intVal = -1;
		try {
			String dayName = FormObject.getInstance().getDay().trim().toLowerCase(Locale.ENGLISH);
			intVal = 0;
			if (dayName.equals("monday"))
				intVal = 0;
			else if (dayName.equals("tuesday"))
				intVal = 1;
			else if (dayName.equals("wednesday"))
				intVal = 2;
			else if (dayName.equals("thursday"))
				intVal = 3;
			else if (dayName.equals("friday"))
				intVal = 4;
			else if (dayName.equals("saturday"))
				intVal = 5;
			else if (dayName.equals("sunday"))
				intVal = 6;
			else
				intVal = 0;

		} catch (Exception e) {
			intVal = 0;
		}
		return intVal;
	}

	/**
	 * Encodes as PNG, where the quality of 100 has no effect because the format is lossless. A
	 * null bitmap or failed compression gives null.
	 */
	public static byte[] getBitmapToByteArr(Bitmap data) {
		byte[] result = null;
		if (data != null) {
			try {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				boolean success = data.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
				if (success) {
					result = byteStream.toByteArray();
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * Null or empty input gives null, and BitmapFactory also returns null for bytes it cannot
	 * decode.
	 */
	public static Bitmap getByteArrToBitmap(byte[] data) {
		Bitmap result = null;
		if (data != null) {
			try {
				if (data.length > 0) {
					result = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

}
