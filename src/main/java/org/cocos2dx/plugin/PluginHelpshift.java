/*
 * Bridges a game's JSON-encoded calls to the Helpshift support and campaigns SDK, and relays SDK
 * events back as plugin results. Each entry point reads positional keys named Param1, Param2 and
 * so on from a JSONObject. It turns them into Java values or maps and calls the matching Support,
 * Core or Campaigns method with the stored activity. initHelpshift must run first: it installs the
 * SDK and registers this object as the Support delegate. After that, the delegate methods forward
 * conversation, session and notification events through AdsWrapper.onAdsResult. Some calls are
 * posted to the main thread and the rest run on the caller's thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cylevan.Utils;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.campaigns.Campaigns;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.AlertToRateAppListener;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;
import com.helpshift.support.util.DynamicFormUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginHelpshift implements InterfaceAds, PluginListener, Support.Delegate {
	protected static String TAG = "Helpshift";
	/**
	 * Held statically, so every instance uses the activity passed to the most recent constructor.
	 * The constructor casts its context to Activity, so passing a non-activity context throws
	 * ClassCastException there.
	 */
	private static Activity mContext = null;

	public PluginHelpshift(Context context) {
		Log.i(TAG, "creator helpshift");
		mContext = (Activity) context;
	}

	public void initHelpshift(final JSONObject info) {
		// The work is posted to the main thread, so this returns before installation succeeds or
		// fails. If Param1, Param2 or Param3 is missing, setup stops and only a stack trace is
		// printed.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.i(TAG, " to init helpshift " + info);
					String apikey = info.getString("Param1");
					String domain = info.getString("Param2");
					String appid = info.getString("Param3");
					HashMap<String, Object> installConfig = new HashMap<String, Object>();
					// Optional Param4 entries are copied first, so the four fixed keys set below
					// overwrite any caller entry with the same name.
					if(info.has("Param4")){
						JSONObject object = info.getJSONObject("Param4");
						Iterator<String> keysItr = object.keys();
						while(keysItr.hasNext()) {
							String key = keysItr.next();
							Object value = object.get(key);
							installConfig.put(key, value);
						}
					}
						
					installConfig.put("sdkType", "cocos2dx");
					installConfig.put("pluginVersion", "1.6.0");
					installConfig.put("runtimeVersion", "3.10");
					installConfig.put("screenOrientation", 0);

					// Core is initialised with the All provider before install. The delegate is
					// registered only when install succeeds, so bad credentials leave every
					// delegate event unreported.
					Core.init(All.getInstance());
					try {
						Core.install(mContext.getApplication(), apikey, domain, appid, installConfig);
						Support.setDelegate(PluginHelpshift.this);
					} catch (InstallException e) {
						Log.e(TAG, "invalid install credentials : ", e);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public void showConversation(JSONObject info) {
		Log.i(TAG, " showConversation " + info);
		Support.showConversation(mContext,parseConfigDictionary(info));
	}

	/**
	 * Copies each top-level key into a raw map without converting nested objects or arrays. If a
	 * read throws partway through, the keys copied so far are still returned.
	 */
	public HashMap parseConfigDictionary(JSONObject info) {
		HashMap config = new HashMap();
		Iterator<String> keysItr = info.keys();
		try {
			while(keysItr.hasNext()) {
				String key = keysItr.next();
				Object value = info.get(key);
				config.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, " parseconfig is: " + config);
		return config;
	}

	/**
	 * Builds the same configuration whatever the input: email is required and contact-us is always
	 * enabled.
	 */
	public ApiConfig apiConfigFromJSON(JSONObject info) {
		return new ApiConfig.Builder().setRequireEmail(true).setEnableContactUs(Support.EnableContactUs.ALWAYS).build();
	}

	/**
	 * Param1 is the section id and Param2 must be a nested options object. If either is missing,
	 * nothing is shown.
	 */
	public void showFAQSection(JSONObject info) {
		Log.d(TAG, "showFAQSection - sectionPublishId : " + info);
		try {
			String sectionPublishId = info.getString("Param1");
			Log.i(TAG, " showConversation " + info);
			JSONObject config = info.getJSONObject("Param2");
			Support.showFAQSection(mContext, sectionPublishId, parseConfigDictionary(config));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showSingleFAQ(JSONObject info) {
		Log.d(TAG, "showSingleFAQ - sectionPublishId : " + info);
		try {
			String questionPublishId = info.getString("Param1");
			JSONObject config = info.getJSONObject("Param2");
			Support.showSingleFAQ(mContext, questionPublishId, parseConfigDictionary(config));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike showConversation, the options go through Utils.convertJsonToMap and the call is
	 * posted to the main thread.
	 */
	public void showFAQs(final JSONObject info) {
		Log.d(TAG, "showFAQs - config : " + info);
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> config = Utils.convertJsonToMap(info);
					Support.showFAQs(mContext, config);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same as showFAQs, but takes the options as JSON text. Malformed text fails inside the posted
	 * task, so the caller never sees the error.
	 */
	public void showFAQsWithConfig(final String infoStr) {
		Log.d(TAG, "showFAQsWithConfig - config : " + infoStr);
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(infoStr);
					Map<String, Object> config = Utils.convertJsonToMap(json);
					Support.showFAQs(mContext, config);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showInbox() {
		Campaigns.showInbox(mContext);
	}

	public int getCountOfUnreadMessages() {
		return Campaigns.getCountOfUnreadMessages();
	}

	public void setNameAndEmail(JSONObject info) {
		try {
			String name = info.getString("Param1");
			String email = info.getString("Param2");
			Core.setNameAndEmail(name, email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Param1 to Param3 are the identifier, name and email in that order, and all three are
	 * required for the login to happen.
	 */
	public void login(final JSONObject info) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String identifier = info.getString("Param1");
					String name = info.getString("Param2");
					String email = info.getString("Param3");
					Core.login(identifier, name, email);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void logout() {
		Core.logout();
	}

	public void setUserIdentifier(String identifier) {
		Support.setUserIdentifier(identifier);
	}

	public void registerDeviceToken(String deviceToken) {
		Core.registerDeviceToken(mContext, deviceToken);
	}

	public void leaveBreadCrumb(String breadCrumb) {
		Support.leaveBreadCrumb(breadCrumb);
	}

	public void clearBreadCrumbs() {
		Support.clearBreadCrumbs();
	}

	/**
	 * In synchronous mode this returns the SDK count directly. In asynchronous mode it returns -1
	 * at once and later reports the count as result code 0, read from the "value" int of the
	 * Bundle in the message. The handlers are created inside the posted task, so they bind to the
	 * main looper.
	 */
	public int getNotificationCount(boolean isAsync) {
		int count = -1;
		if(!isAsync) {
			count = Support.getNotificationCount();
		} else {
			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					Handler countHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							Integer count = ((Bundle) msg.obj).getInt("value");
							AdsWrapper.onAdsResult(PluginHelpshift.this, 0, "" + count);
						}
					};
					Support.getNotificationCount(countHandler, new Handler());
				}
			});
		}
		return count;
	}

	/**
	 * Each value is read as a string into the Bundle. If a read throws, copying stops, but
	 * Core.handlePush still runs with the keys copied so far.
	 */
	public void handlePush(JSONObject info) {
		Bundle bundle = new Bundle();
		Log.d(TAG, "handlePush - notification : " + info);
		Iterator<String> keysItr = info.keys();
		try {
			while(keysItr.hasNext()) {
				String key = keysItr.next();
				String value = info.getString(key);
				bundle.putString(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Core.handlePush(mContext, bundle);
	}

	public void showAlertToRateApp(String url) {
		AlertToRateAppListener actionListener  = new AlertToRateAppListener() {
			@Override
			public void onAction(int action) {
				int msg = 0;
				// The SDK action is remapped before it is reported as result code 1: action 0
				// reports 2, 1 reports 1, 2 reports 0, 3 reports 3, and any other value keeps the
				// initial 0.
				switch (action) {
					case 0:
						msg = 2;
						break;
					case 1:
						msg = 1;
						break;
					case 2:
						msg = 0;
						break;
					case 3:
						msg = 3;
						break;
				}
				AdsWrapper.onAdsResult(PluginHelpshift.this, 1, "" + msg);
			}
		};
		Support.showAlertToRateApp(url, actionListener);
	}

	public boolean isConversationActive() {
		return Support.isConversationActive();
	}

	public void setSDKLanguage(String locale) {
		Support.setSDKLanguage(locale);
	}

	/**
	 * The text must be a JSON array of objects. Each object becomes a map through
	 * parseConfigDictionary, and the list is converted to form flows before display. A single
	 * non-object element aborts the whole form.
	 */
	public void showDynamicForm(String json) {
		Log.d(TAG, "showDynamicForm - data : " + json);
		try {
			JSONArray info = new JSONArray(json);
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for(int i = 0; i < info.length(); i++) {
				list.add(parseConfigDictionary(info.getJSONObject(i)));
			}
			Support.showDynamicForm(mContext, DynamicFormUtil.toFlowList(mContext, list));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as the task is queued on the UI thread. A missing key fails later
	 * inside the task and does not change the result; the same holds for the other typed property
	 * setters.
	 */
	public boolean addStringProperty(final JSONObject info) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String key = info.getString("Param1");
					String value = info.getString("Param2");
					Campaigns.addProperty(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return true;
	}

	public boolean addIntegerProperty(final JSONObject info) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String key = info.getString("Param1");
					int value = info.getInt("Param2");
					Campaigns.addProperty(key, Integer.valueOf(value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return true;
	}

	public boolean addBooleanProperty(final JSONObject info) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String key = info.getString("Param1");
					boolean value = info.getBoolean("Param2");
					Campaigns.addProperty(key, Boolean.valueOf(value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return true;
	}

	public boolean addDateProperty(final JSONObject info) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String key = info.getString("Param1");
					// Param2 is a count of seconds held as a double. The long cast truncates, so
					// 12.3456 seconds becomes 12345 ms.
					double value = info.getDouble("Param2");
					// seconds to milliseconds
					Date dateValue = new Date((long) (value * 1000));
					Campaigns.addProperty(key, dateValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return true;
	}

	/**
	 * Unlike the single-property setters, this runs on the caller's thread. The returned array is
	 * rendered as text, for example [a, b], or "null" when the SDK returns null.
	 */
	public String addProperties(final JSONObject info) {
		String[] ret = Campaigns.addProperties(parseConfigDictionary(info));
		return Arrays.toString(ret);
	}

//--------------------------------Interface Methods ---------------------------


	@Override
	public void setDebugMode(boolean isDebugMode) {

	}
	/**
	 * This and getPluginVersion return null. The other interface methods here have empty bodies.
	 */
	@Override
	public String getSDKVersion() {
		return null;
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

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for every request code.
		return false;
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
	public String getPluginVersion() {
		return null;
	}

//--------------------------------Listener Methods------------------------------


	@Override
	public void conversationEnded() {
		// Each delegate callback reports a fixed result code from 2 to 9. The string carries the
		// event's data, or is empty when there is none.
		AdsWrapper.onAdsResult(PluginHelpshift.this, 2, "");
	}

	@Override
	public void didReceiveNotification(int count) {
		AdsWrapper.onAdsResult(PluginHelpshift.this, 3, "" + count);
	}

	@Override
	public void displayAttachmentFile(File file) {
		AdsWrapper.onAdsResult(PluginHelpshift.this, 4, "");
	}

	@Override
	public void newConversationStarted(String conversationPublishId) {
		AdsWrapper.onAdsResult(PluginHelpshift.this, 5, conversationPublishId);
	}

	@Override
	public void sessionBegan() {
		AdsWrapper.onAdsResult(PluginHelpshift.this, 6, "");
	}

	@Override
	public void sessionEnded() {
		AdsWrapper.onAdsResult(PluginHelpshift.this, 7, "");
	}

	@Override
	public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
		// Rating and feedback are joined by a colon, so a rating of 4 with feedback "ok" is sent
		// as "4:ok".
		AdsWrapper.onAdsResult(PluginHelpshift.this, 8, rating + ":" + feedback);
	}

	@Override
	public void userRepliedToConversation(String message) {
		AdsWrapper.onAdsResult(PluginHelpshift.this, 9, message);
	}
}
