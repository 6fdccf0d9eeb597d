/*
 * Static helpers for an Android app built on Cocos2d-x: device and system facts as strings, logcat
 * redirection, local notifications, email, screen lock, and conversions between JSON, Bundle and
 * Map. The only state is one Activity, set by init and read by the methods that touch the system,
 * the UI or the intent. UI work is posted to that Activity with runOnUiThread. Results mostly go
 * back as strings, often JSON text, and many failures are printed or reported through Bugly rather
 * than thrown.
 */
package com.cylevan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.bugly.agent.GameAgent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
    /**
     * Must run before any method that reads s_appActivity; a second call replaces the stored
     * Activity.
     */
    public static void init(Activity appActivity){
        s_appActivity = appActivity;
    }
    /**
     * Turns the throwable into its toString message and its full printed stack trace, and posts
     * both to Bugly's GameAgent under the name "Java Exception"; nothing is posted if building
     * either string fails.
     */
    public static void reportException(Throwable t) {
        String message = null;
        String stackTrace = null;

        boolean exists = false;
        try {
            message = t.toString();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            sw.flush();
            pw.close();
            sw.close();
            stackTrace = sw.toString();
            if(message == null || stackTrace == null) return;
            exists = true;
        } catch(Throwable ex1) {
            ex1.printStackTrace();
        } finally {
            // The finally block runs even after the early return above, so the exists flag, set
            // only once both strings are built, is what stops a post with missing data; a failure
            // inside postException is printed, never rethrown.
            if(message == null || !exists) { return;}
            try {
                GameAgent.postException(6, "Java Exception", message, stackTrace, false);
            }catch(Throwable w) {
                w.printStackTrace();
            }
        }

    }
    /**
     * Reads every declared field of cls with a null receiver, so static fields are read while
     * instance fields, inaccessible fields and null values throw and are skipped after a printed
     * trace. Array values become JSONArrays of their raw elements, and each nested class recurses
     * into an object keyed by its simple name, e.g. Build.VERSION lands under "VERSION".
     */
    public static JSONObject putStaticFieldsToJSON(Class cls){
        JSONObject result = new JSONObject();
        for (Field f : cls.getDeclaredFields()){
            try {
                String key = f.getName();
                Object value = f.get(null);
                if(value.getClass().isArray()){
                    JSONArray arr = new JSONArray();
                    for (int i=0,length=Array.getLength(value);i<length;++i){
                        arr.put(Array.get(value,i));
                    }
                    result.put(key,arr);
                }else{
                    result.put(key,value);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Class[] declaredClasses = cls.getDeclaredClasses();
        for(Class c:declaredClasses){
            try {
                String key = c.getSimpleName();
                result.put(key,putStaticFieldsToJSON(c));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Returns the Build fields as JSON text, plus a MEMORY_INFO object from ActivityManager when
     * init has run; without an Activity only the Build part is returned.
     */
    public static String getSystemInfo(){
        JSONObject systemInfoJson = putStaticFieldsToJSON(Build.class);
        if(s_appActivity==null)return systemInfoJson.toString();
        try {
            ActivityManager am = (ActivityManager)s_appActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if(am!=null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                JSONObject memoryInfoJson = new JSONObject();
                memoryInfoJson.put("availMem", mi.availMem);
                memoryInfoJson.put("lowMemory", mi.lowMemory);
                memoryInfoJson.put("threshold", mi.threshold);
                // totalMem exists only from API 16 (JELLY_BEAN), so older devices omit it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    memoryInfoJson.put("totalMem", mi.totalMem);
                }
                systemInfoJson.put("MEMORY_INFO", memoryInfoJson);
            }
        }catch (Exception e){
            // Any failure here is reported to Bugly, and the JSON built so far, possibly without
            // MEMORY_INFO, is still returned.
            Utils.reportException(e);
        }
        return systemInfoJson.toString();
    }
    /**
     * Clears the log buffer, then starts logcat processes that write the log to two files at once,
     * one in the Cocos2d-x writable path and one under /mnt/sdcard; all work runs on a background
     * thread so the caller never waits.
     */
    public static void redirectLog(final String appName){
        // The name is appName, "_android_log_", a 14-digit yyyyMMddHHmmss stamp and ".txt", so
        // each call gets a new file unless two calls fall in the same second.
        final String logFileName = appName+"_android_log_"+new SimpleDateFormat( "yyyyMMddHHmmss",   Locale. CHINESE).format(new Date()) +".txt";
        new Thread(){
            @Override
            public void run(){
                try {
                    final String cmd1 = "logcat -f " + new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/" +logFileName).getAbsolutePath();
                    final String cmd2 = "logcat -f " + new File("/mnt/sdcard/" + logFileName).getAbsolutePath();
                    Log.v("redirectLog", "cmd1 "+cmd1+", cmd2 "+cmd2);
                    // exec only starts each process and does not wait for it, so the logcat -f
                    // processes keep running after these threads end.
                    Runtime.getRuntime().exec("logcat -c");
                    // cmd2 is launched from its own thread while this one launches cmd1, so an
                    // IOException from either launch does not stop the other.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Runtime.getRuntime().exec(cmd2);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    Runtime.getRuntime().exec(cmd1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    public static String getHostIpAddress(){
        return "";
    }
    /**
     * Returns the package name of each installed package as JSON array text; GET_PERMISSIONS adds
     * permission data that this method does not read.
     */
    public static String getAllAppPackageName() {
        List<PackageInfo> infoList = s_appActivity.getPackageManager().getInstalledPackages( PackageManager.GET_PERMISSIONS );
        JSONArray packageNameArr = new JSONArray();
        for( PackageInfo info:infoList ){
            packageNameArr.put(info.applicationInfo.packageName);
        }
        return packageNameArr.toString();
    }
    /**
     * Formats the current time in the default time zone as six digits, e.g. 14:05:09 becomes
     * "140509".
     */
    public static String getLocalTime(){
            SimpleDateFormat format = new SimpleDateFormat("HHmmss");
            return format.format(new Date());
    }
    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so the result is twice as
     * long as the input.
     */
    public static String byteArrayToHex(byte[] byteArray) {

        // 首先初始化一个字符数组，用来存放每个16进制字符
        char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


        // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
        char[] resultCharArray =new char[byteArray.length * 2];

        // 遍历字节数组，通过位运算，转换成字符放到字符数组中去
        int index = 0;
        for (byte b : byteArray) {
            // b is widened to an int with its sign, so -85 (0xAB) becomes 0xFFFFFFAB; >>> binds
            // tighter than &, the mask keeps only 0xA and gives 'A', then the next line gives 'B'.
            resultCharArray[index++] = hexDigits[b>>>4 & 0xf];
            resultCharArray[index++] = hexDigits[b& 0xf];
        }

        // 字符数组组合成字符串返回
        return new String(resultCharArray);

    }
    /**
     * Concatenates Build.SERIAL, the telephony device ID and ANDROID_ID, skipping any that are
     * null or whose lookup throws, then returns the MD5 of that string as 32 uppercase hex
     * characters.
     */
    public static String getDeviceId() {
        String hashSource = "";
        if(Build.SERIAL!=null) {
            hashSource += Build.SERIAL;
        }
        try {
            TelephonyManager tm = (TelephonyManager) s_appActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm!=null && tm.getDeviceId()!=null) {
                hashSource += tm.getDeviceId();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            String androidId = Settings.System.getString(s_appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(androidId!=null) {
                hashSource += androidId;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md5.update(hashSource.getBytes());
        return byteArrayToHex(md5.digest());
    }
    /**
     * Copies a JSON object into a Bundle by runtime type: strings, doubles, ints and booleans
     * directly, nested objects recursively as Bundles, and arrays as String[] or int[]. Values of
     * other types, such as Long or JSONObject.NULL, are not copied.
     */
    public static Bundle convertJsonToBundle(JSONObject json) throws JSONException {
        Bundle b = new Bundle();
        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if(value instanceof String) {
                b.putString(key, (String)value);
            }else if(value instanceof Double) {
                b.putDouble(key, (Double)value);
            } else if(value instanceof Integer) {
                b.putInt(key, (Integer)value);
            } else if(value instanceof Boolean) {
                b.putBoolean(key, (Boolean)value);
            } else if(value instanceof JSONObject) {
                b.putBundle(key, convertJsonToBundle((JSONObject)value));
            } else if(value instanceof JSONArray) {
                JSONArray arr = (JSONArray)value;
                boolean ints = arr.length() > 0;
                // ints ends true only for a non-empty array whose every element is an Integer.
                for(int i=0;i<arr.length();i++) ints = ints && arr.get(i) instanceof Integer;
                // An empty array, or one that starts with a string or mixes ints with other values,
                // becomes a string array; only an array of ints alone becomes an int array.
                if(arr.length() == 0 || arr.get(0) instanceof String || (!ints && arr.get(0) instanceof Integer)) {
                    String[] strArr = new String[arr.length()];
                    for(int i=0;i<strArr.length;i++) {
                        strArr[i] = arr.getString(i);
                    }
                    b.putStringArray(key, strArr);
                } else if(ints) {
                    int[] intArr = new int[arr.length()];
                    for(int i=0;i<intArr.length;i++) {
                        intArr[i] = (int)arr.get(i);
                    }
                    b.putIntArray(key, intArr);
                }

            }

        }
        Log.d("convertJsonToBundle", b.toString());
        return b;
    }
    public static Bundle convertJsonStringToBundle(String jsonString) throws JSONException {
        return convertJsonToBundle(new JSONObject(jsonString));
    }

    /**
     * Converts a JSON array to Object[], turning nested objects into Maps and nested arrays into
     * Object[] through mutual recursion with convertJsonToMap; other elements, including
     * JSONObject.NULL, are kept as get returns them.
     */
    public static Object[] convertJsonArray(JSONArray jsonArr) throws JSONException {
        Object[] objArr = new Object[jsonArr.length()];
        for(int i=0;i<objArr.length;i++) {
            Object elem = jsonArr.get(i);
            if(elem instanceof JSONObject) {
                objArr[i] = convertJsonToMap((JSONObject)elem);
            } else if(elem instanceof JSONArray) {
                objArr[i] = convertJsonArray((JSONArray)elem);
            }
            else {
                objArr[i] = elem;
            }
        }
        return objArr;
    }
    /**
     * Builds a HashMap from the object and converts nested objects and arrays the same way
     * convertJsonArray does, so no JSONObject or JSONArray remains in the result.
     */
    public static Map<String,Object> convertJsonToMap(JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        Map<String,Object> m = new HashMap<String, Object>();
        while(keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if(value instanceof JSONObject) {
                m.put(key, convertJsonToMap((JSONObject)value));
            } else if(value instanceof JSONArray) {
                m.put(key, convertJsonArray((JSONArray)value));
            } else {
                m.put(key, value);
            }
        }
        return m;
    }
    /**
     * Turns a Bundle into a JSONObject: nested Bundles recurse into objects, ArrayList and
     * Object[] values become JSONArrays of their raw elements, int[] and long[] go through the
     * JSONArray array constructor, and everything else is put as it is.
     */
    public static JSONObject convertBundleToJson(Bundle bundle) throws JSONException {
        Set<String> keys = bundle.keySet();
        Iterator<String> itr = keys.iterator();
        JSONObject json = new JSONObject();
        while (itr.hasNext()) {

            String key = itr.next();
            Object value = bundle.get(key);

            if(value instanceof Bundle) {
                json.put(key, convertBundleToJson((Bundle)value));
            }
            else if(value instanceof ArrayList) {
                Iterator i = ((ArrayList)value).iterator();
                JSONArray arr = new JSONArray();
                while(i.hasNext()) {
                    arr.put(i.next());
                }
                json.put(key, arr);
            }
            else if(value instanceof Object[]) {
                JSONArray arr =new JSONArray();
                for(int i=0,length=((Object[])value).length;i < length;i++) {
                    arr.put(i, ((Object[])value)[i]);
                }
                json.put(key, arr);
            }
            else if(value instanceof int[] || value instanceof long[]) {
                json.put(key, new JSONArray(value));
            }
            else {
                json.put(key, value);
            }
        }
        return json;
    }
    public static String convertBundleToJsonString(Bundle bundle) throws JSONException {
        return convertBundleToJson(bundle).toString();
    }
    /**
     * Builds notification JSON on the UI thread and hands it to CusAlarmManager.alarmNotify; title
     * and content may be JSON byte arrays, decoded by convertStringWithEmoji, or plain text, which
     * passes through unchanged.
     */
    public static void addNoticfy(final String title, final String content, final int delay, final int notiId, final int repeatTime){
        s_appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject j = new JSONObject();
                try {
                    String t = convertStringWithEmoji(content);
                    j.put("ticker", t);
                    j.put("title", convertStringWithEmoji(title));
                    j.put("text", t);
                    // intervalAtMillis is added only when repeatTime is positive, and repeatTime
                    // is stored as given, without scaling.
                    if(repeatTime<=0){
                        j.put("tag", "once");
                    }else {
                        j.put("tag", "once");
                        j.put("intervalAtMillis", repeatTime);
                    }
                    // delay is in seconds and the offset in milliseconds, e.g. a delay of 60 gives
                    // 60000.
                    j.put("triggerOffset", delay * 1000);
                    j.put("id", notiId);
                    j.put("packageName", s_appActivity.getPackageName());

                    Log.v("Utils", "j is " + j.toString());
                    Context context = s_appActivity.getApplicationContext();
                    CusAlarmManager.alarmNotify(context, j.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * id is the notiId given to addNoticfy; this runs on the calling thread, not the UI thread.
     */
    public static void cancleNotifyById(int id){
        Context context = s_appActivity.getApplicationContext();
        CusAlarmManager.cancelNotify(context, id);
    }
    /**
     * ACTION_SENDTO with a mailto URI targets email apps; if no app handles it, startActivity
     * throws and the exception is only printed.
     */
    public static void sendEmail(final String email,final String title,final String content){
        s_appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + email));
                    data.putExtra(Intent.EXTRA_SUBJECT, title);
                    data.putExtra(Intent.EXTRA_TEXT, content);
                    s_appActivity.startActivity(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Input is a JSON array of byte values. Printable ASCII runs (0x20 to 0x7e) are decoded as
     * they are, while runs of other bytes are decoded as UTF-8.
     * Input that is not a JSON array is returned unchanged.
     */
    public static String convertStringWithEmoji(String bytesJsonStr){
        String t = bytesJsonStr;
        try {
            final StringBuilder sb = new StringBuilder();
            final JSONArray bytesJSON = new JSONArray(bytesJsonStr);
            final byte[] bytes = new byte[bytesJSON.length()];
            int bytesLength = 0;
            boolean inNonAsciiRun = false;
            // For "[72,105,195,169]": 72 and 105 are printable and collect as an ASCII run; 195
            // starts a non-ASCII run and flushes "Hi" with the default charset; 169 joins the run,
            // and the final flush decodes 195,169 as UTF-8 to "é", giving "Hié".
            for (int i = 0; i < bytesJSON.length(); ++i) {
                // Elements are read as strings and parsed, so both 72 and "72" work; a non-numeric
                // element throws NumberFormatException, which leaves as a RuntimeException.
                final int b = Integer.parseInt(bytesJSON.getString(i));
                if (b < 0x20 || b > 0x7e) {
                    if (bytesLength > 0 && !inNonAsciiRun) {
                        final String str = new String(bytes, 0, bytesLength);
                        sb.append(str);
                        bytesLength = 0;
                    }
                    inNonAsciiRun = true;
                } else {
                    if (bytesLength > 0 && inNonAsciiRun) {
                        // A non-ASCII run is decoded as UTF-8, however many characters it holds.
                        final String str = new String(bytes, 0, bytesLength, "UTF-8");
                        sb.append(str);
                        bytesLength = 0;
                    }
                    inNonAsciiRun = false;
                }
                bytes[bytesLength++] = (byte) b;
            }

            if (bytesLength > 0) {
                final String str = new String(bytes, 0, bytesLength, "UTF-8");
                sb.append(str);
            }
            t = sb.toString();
            Log.v("convertStringWithEmoji",t);
        } catch (JSONException e) {

        }catch (Exception ex){
            throw new RuntimeException(ex);
        }
        return t;
    }
    /**
     * Packs the bytes big-endian into one code point, e.g. {0x00, 0x41} gives 0x41 and so "A";
     * Character.toChars throws IllegalArgumentException for a value that is not a valid code
     * point.
     */
    public static String getUnicodeStr(byte[] b) {
        int unicode = 0;
        for (int i = 0; i < b.length; i++) {
            unicode = (unicode << 8) | (b[i] & 0xff);
        }
        return new String(Character.toChars(unicode));
    }
    /**
     * true clears FLAG_KEEP_SCREEN_ON so the normal screen timeout applies; false sets the flag so
     * the screen stays on while this window is visible.
     */
    public static void setScreenAutoLockEnabled(final boolean enabled){
        s_appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enabled){
                    s_appActivity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else{
                    s_appActivity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
    /**
     * Any failure, including init not having run, is swallowed and yields the empty string.
     */
    public static String getSimCountry(){
        String country = "";
        try {
            TelephonyManager telManager = (TelephonyManager) s_appActivity.getSystemService(Context.TELEPHONY_SERVICE);
            country = telManager.getSimCountryIso();
        }catch (Exception e){

        }catch (Throwable t){

        }
        return country;
    }
    /**
     * Reads the country from the Activity's current configuration locale rather than from the SIM,
     * and swallows failures into an empty string.
     */
    public static String getDeviceCountry(){
        String country = "";
        try {
            country = s_appActivity.getResources().getConfiguration().locale.getCountry();
        }catch (Exception e){

        }catch (Throwable t){

        }
        return country;
    }
    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is how absence is
     * detected; other exceptions propagate.
     */
    public static boolean isAppInstalled(final String packageName){

        try
        {
            s_appActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            //Return false if app isn't found
            return false;
        }

    }
    /**
     * Keys whose value is null, such as data for an intent started without one, are left out.
     */
    public static String getIntentInfo(){
        Intent intent = s_appActivity.getIntent();
        JSONObject intentInfo = new JSONObject();
        try {
            intentInfo.put("hashCode",intent.hashCode());
            intentInfo.put("dataString",intent.getDataString());
            intentInfo.put("data",intent.getDataString());
            intentInfo.put("action",intent.getAction());
            intentInfo.put("package",intent.getPackage());
            intentInfo.put("scheme",intent.getScheme());
            intentInfo.put("type",intent.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Because the return sits in finally, the caller gets whatever keys were added before
            // a JSONException, never the exception itself.
            return intentInfo.toString();
        }
    }
    public static String getPackageName(){
        return s_appActivity.getPackageName();
    }
    /**
     * Set only by init; getSystemInfo is the only method that checks it for null, so the other
     * methods that read it need init to have run.
     */
    private static Activity s_appActivity = null;
    final static String TAG = Utils.class.getName();
}
