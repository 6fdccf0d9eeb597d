/*
 * Opens Android share screens for inviting others and reports each step as a numeric result code
 * through AdsWrapper.onAdsResult. inviteByApp either sends directly to one package or only tests
 * whether that package can receive the share. invite shows a system activity picker and stores its
 * strings in instance fields. onActivityResult later reads those fields, fills the chosen intent
 * with text, subject and picture, and starts it. The constructor registers the object with
 * PluginWrapper.addListener. onActivityResult handles the three request codes below and returns
 * false for any other. The static helpers save and delete pictures in the device media store.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cylevan.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginInvite implements InterfaceAds, PluginListener {
	protected static String TAG = "Invite";
	/**
	 * Static, so the context from the latest constructor is used by every instance and cast to
	 * Activity wherever an activity is started.
	 */
	private static Context mContext = null;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult tells the three flows apart
	 * by them, so they must stay distinct.
	 */
	private static int invite_app_final_code = 187511;
	private static int invite_activity_pick_code = 187512;
	private static int invite_activity_final_code = 187513;

	static final int RESULT_CODE_SHOW_INVITE_APP_SUCCESS = 0;
	static final int RESULT_CODE_SHOW_INVITE_APP_FAIL = 1;
	static final int RESULT_CODE_PARSE_INVITE_PARAM_FAIL = 2;
	static final int RESULT_CODE_SHOW_CHOOSING_ACTIVITY_SUCCESS = 3;
	static final int RESULT_CODE_SHOW_CHOOSING_ACTIVITY_FAIL = 4;
	static final int RESULT_CODE_CHOOSING_ACTIVITY_CANCELED = 5;
	static final int RESULT_CODE_CHOSE_ACTIVITY_CLOSED = 6;
	static final int RESULT_CODE_INVITE_APP_CLOSE = 7;
	static final int RESULT_CODE_CHOSE_ACTIVITY = 8;

	/**
	 * Set by invite and read back in onActivityResult after the picker closes. A second invite
	 * before then overwrites the values the first one will use.
	 */
	String data = "";
	String text_without_emoji;
	String text;
	String sub;
	String title;
	String pic = null;

	public PluginInvite(Context context) {
		Log.i(TAG, "creator");
		mContext = context;
		PluginWrapper.addListener(this);
	}

	public boolean inviteByApp(JSONObject jobj) {
		/* Parameters:
		Param1: package name of the target app
		Param2: text
		Param3: subject
		Param4: picture uri (optional, may be empty)
		Param5: if true, only check whether the app is available
		*/

		String pack, text, subject, picture;
		// Param5 is read only when the object has more than four keys. The key count decides, not
		// the key name, so an object holding just Param1 to Param4 leaves justTest false.
		boolean justTest = false;
		try {
			pack = jobj.getString("Param1");
			text = jobj.getString("Param2");
			subject = jobj.getString("Param3");
			picture = jobj.getString("Param4");
			if (jobj.length() > 4)
				justTest = jobj.getBoolean("Param5");
			text = Utils.convertStringWithEmoji(text);
			subject = Utils.convertStringWithEmoji(subject);
			picture = Utils.convertStringWithEmoji(picture);
		} catch (JSONException e1) {
			// A missing required key returns false without sending any result code.
			Utils.reportException(e1);
			return false;
		}

		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// Targets whose package contains com.android.mms take the text as sms_body; every other
		// target gets EXTRA_TEXT.
		if (text != null && !text.isEmpty())
			if (pack.contains("com.android.mms")) {
				intent.putExtra("sms_body", text);
			} else {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			}

		if (subject != null && !subject.isEmpty())
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (picture != null && !picture.isEmpty()) {
			Uri uri = Uri.parse(picture);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/*");
		}

		// For the mail package the type becomes message/rfc822, replacing any image type. The
		// intent is pinned to the first resolving activity whose package contains "email". If none
		// matches, the package stays unset.
		if (pack.equals("com.android.email")) {
			intent.setType("message/rfc822");
			final List<ResolveInfo> resInfo = mContext.getPackageManager()
					.queryIntentActivities(intent, 0);
			for (ResolveInfo ri : resInfo)
				if (ri.activityInfo.packageName.contains("email")) {
					intent.setPackage(ri.activityInfo.packageName);
					break;
				}
		} else {
			if (picture == null || picture.isEmpty())
				intent.setType("text/plain");
			intent.setPackage(pack);
		}

		boolean result = false;

		// In test mode nothing is started: the result is whether any activity resolves the built
		// intent, and a query error leaves it false. Otherwise the launch is posted, true is
		// returned at once, and success or failure arrives later as result code 0 or 1.
		if (justTest) {
			try {
				List<ResolveInfo> list = mContext.getPackageManager()
						.queryIntentActivities(intent, 0);
				result = list.size() > 0;
			} catch (Exception ex) {
				Utils.reportException(ex);
			}
		} else {
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					try {
						((Activity) mContext).startActivityForResult(
								intent, invite_app_final_code);
						AdsWrapper.onAdsResult(PluginInvite.this,
								RESULT_CODE_SHOW_INVITE_APP_SUCCESS, "");
					} catch (Exception ex) {
						Utils.reportException(ex);
						AdsWrapper.onAdsResult(PluginInvite.this,
								RESULT_CODE_SHOW_INVITE_APP_FAIL, "");
					}
				}
			});

			result = true;
		}

		return result;
	}

	public void invite(JSONObject jobj) {
		/* Parameters:
		Param1: chooser title
		Param2: text
		Param3: subject (optional)
		Param4: picture uri (optional)
		Param5: user data (optional)
		Param6: text without emoji (optional)
		Param7: JSON array of components to exclude (optional)
		*/

		final List<ComponentName> exclusiveInviteApps = new ArrayList<ComponentName>();
		final List<Intent> targetedShareIntents = new ArrayList<Intent>();
		try {
			title = jobj.getString("Param1");
			title = Utils.convertStringWithEmoji(title);
			text = jobj.getString("Param2");
			text = Utils.convertStringWithEmoji(text);
			// Optional parameters are also chosen by key count. With only Param1 and Param2, sub
			// is empty, pic is null, data is empty and text_without_emoji falls back to text.
			if (jobj.length() > 2) {
				sub = jobj.getString("Param3");
				sub = Utils.convertStringWithEmoji(sub);
			} else
				sub = "";
			if (jobj.length() > 3)
				pic = jobj.getString("Param4");
			else
				pic = null;
			if (jobj.length() > 4)
				data = jobj.getString("Param5");
			else
				data = "";

			if (jobj.length() > 5)
				text_without_emoji = jobj.getString("Param6");
			else
				text_without_emoji = text;

			// Param7 is JSON text, not a nested array. Each of its objects needs packageName and
			// className, and any bad entry fails the whole call with code 2.
			if (jobj.length() > 6) {
				String exclusiveApps = jobj.getString("Param7");
				JSONArray exclusiveAppsJson = new JSONArray(exclusiveApps);

				for (int i = 0; i < exclusiveAppsJson.length(); i++) {
					JSONObject exclusiveApp = exclusiveAppsJson
							.getJSONObject(i);
					exclusiveInviteApps.add(new ComponentName(exclusiveApp.getString("packageName"),exclusiveApp.getString("className")));
				}
			}

		} catch (Exception e1) {
			Utils.reportException(e1);
			AdsWrapper.onAdsResult(PluginInvite.this,
					RESULT_CODE_PARSE_INVITE_PARAM_FAIL, "");
			return;
		}

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					Intent it =  new Intent(android.content.Intent.ACTION_SEND);
					it.setType("text/plain");
					// The picker lists every activity that handles a plain-text send, and each one
					// is also added as a bare initial intent pinned to its package. If no activity
					// qualifies, nothing is shown and no result code is sent.
					List<ResolveInfo> resInfo = mContext.getPackageManager()
							.queryIntentActivities(it,0);
					if (!resInfo.isEmpty()) {
						for (ResolveInfo info : resInfo) {
							Log.v("invite_app", info.activityInfo.packageName);
							Intent targeted = new Intent(
									android.content.Intent.ACTION_SEND);
							targeted.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targeted);
						}

						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK_ACTIVITY);
						intent.putExtra(Intent.EXTRA_TITLE, title);
						intent.putExtra(Intent.EXTRA_INTENT, it);
						// Components parsed from Param7 are hidden from the picker.
						intent.putExtra(
								Intent.EXTRA_EXCLUDE_COMPONENTS,
								exclusiveInviteApps.toArray(new ComponentName[0]));
						intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								targetedShareIntents.toArray(new Intent[0]));

						((Activity) mContext).startActivityForResult(intent,
								invite_activity_pick_code);
						AdsWrapper.onAdsResult(PluginInvite.this,
								RESULT_CODE_SHOW_CHOOSING_ACTIVITY_SUCCESS, "");
					}
				} catch (Exception ex) {
					Utils.reportException(ex);
					AdsWrapper.onAdsResult(PluginInvite.this,
							RESULT_CODE_SHOW_CHOOSING_ACTIVITY_FAIL, "");
				}
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "invite activity request:" + requestCode + " result:"
				+ resultCode);
		// The picker returns the chosen activity's intent without starting it. The share content
		// is therefore added here before the intent is launched with the final request code.
		if (requestCode == invite_activity_pick_code) {
			JSONObject msgJson = new JSONObject();
			try {
				msgJson.put("userData", this.data);
			} catch (JSONException e) {
				Utils.reportException(e);
			}

			if (resultCode == Activity.RESULT_OK && data != null) {
				ComponentName cn = data.getComponent();
				String appName = cn.flattenToShortString();
				Log.v("component_info", "packageName " + cn.getPackageName()
						+ ", className " + cn.getClassName());
				Log.i(TAG, "appName " + appName);
				String body;
				// Apps whose component contains "facebook" get the emoji-free text, which falls back
				// to the text when Param6 is not given. The text is a format string and receives the
				// chosen package name as its argument.
				if (appName.contains("facebook")) {
					body = String.format(text_without_emoji, data
							.getComponent().getPackageName());
				} else {
					body = String.format(text, data
							.getComponent().getPackageName());
				}
				
				data.putExtra(android.content.Intent.EXTRA_TEXT, body);
				

					// Picture, SMS body and subject are added only for targets whose component
					// does not contain "facebook". The subject is put even when it is empty.
					if (!appName.contains("facebook")) {
						if (pic != null && !pic.isEmpty()) {
							Uri uri = Uri.parse(pic);
							data.putExtra(Intent.EXTRA_STREAM, uri);
							data.setType("image/*");
						}
						if (appName.contains("com.android.mms")) {
							data.putExtra("sms_body", body);
						}
						data.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
				}
				((Activity) mContext).startActivityForResult(data,
						invite_activity_final_code);
				try {
					msgJson.put("evName", "chosen");
					msgJson.put("packageName", data.getComponent()
							.getPackageName());
				} catch (Exception e) {
					Utils.reportException(e);
				}
				// Reports code 8 with JSON holding userData, evName "chosen" and the chosen
				// packageName.
				AdsWrapper.onAdsResult(PluginInvite.this,
						RESULT_CODE_CHOSE_ACTIVITY, msgJson.toString());
			} else {
				try {
					msgJson.put("evName", "discard");
				} catch (Exception e) {
					Utils.reportException(e);
				}
				AdsWrapper.onAdsResult(PluginInvite.this,
						RESULT_CODE_CHOOSING_ACTIVITY_CANCELED, msgJson.toString());
			}
			return true;
		}
		// After the chosen app closes, reports code 6 with userData and pic. Because
		// JSONObject.put with a null value removes the key, pic is left out when it is null.
		if (requestCode == invite_activity_final_code) {
			JSONObject msgJson = new JSONObject();
			try {
				msgJson.put("evName", "finished");
				msgJson.put("userData", this.data);
				msgJson.put("pic", pic);
			} catch (Exception e) {
				Utils.reportException(e);
			}

			AdsWrapper.onAdsResult(PluginInvite.this,
					RESULT_CODE_CHOSE_ACTIVITY_CLOSED, msgJson.toString());
			return true;
		}
		// The direct share from inviteByApp reports its raw result code and, when an intent came
		// back, that intent's package.
		if (requestCode == invite_app_final_code) {
			JSONObject msgJson = new JSONObject();
			try {
				msgJson.put("resultCode", resultCode);
				if (data != null)
					msgJson.put("package", data.getPackage());
			} catch (Exception e) {
				Utils.reportException(e);
			}
			AdsWrapper.onAdsResult(PluginInvite.this,
					RESULT_CODE_INVITE_APP_CLOSE, msgJson.toString());
			return true;
		}
		return false;
	}

	/**
	 * Decodes the bytes into a bitmap and inserts it into the shared image store, returning the
	 * string MediaStore gives back. It uses the Cocos2dxHelper activity, not mContext.
	 */
	public static String savePicToMediaStore(byte[] data, String title,
			String desc) {
		Activity activity = Cocos2dxHelper.getActivity();
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		return MediaStore.Images.Media.insertImage(
				activity.getContentResolver(), bm, title, desc);
	}

	/**
	 * Takes a content URI string, such as one returned by savePicToMediaStore, and deletes that
	 * row with no selection filter.
	 */
	public void deletePicFromMediaStore(String file) {
		Activity activity = Cocos2dxHelper.getActivity();

		activity.getContentResolver().delete(Uri.parse(file), null, null);
	}

	/**
	 * The ads and lifecycle interface methods below do nothing, and the version getters return
	 * null.
	 */
	@Override
	public void setDebugMode(boolean isDebugMode) {

	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
	}

	@Override
	public void showAds(Hashtable<String, String> adsInfo, int pos) {
	}

	@Override
	public void hideAds(Hashtable<String, String> adsInfo) {
	}

	@Override
	public void queryPoints() {
	}

	@Override
	public void spendPoints(int points) {
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

}
