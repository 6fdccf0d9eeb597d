/*
 * Forwards analytics calls to the Mint SDK. It turns a JSON string into a named event with a log
 * level and a string map of extra data, and flushes at once when the JSON asks for it.
 */
package com.cylevan;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MintWrapper {
    public static void setUserIdentifier(String identifier){
        Mint.setUserIdentifier(identifier);
    }
    public static void logEvent(String json) {
        try {
            JSONObject param = new JSONObject(json);
            String name = param.getString("name");
            MintLogLevel logLevel = MintLogLevel.Info;
            if(param.has("logLevel")) {
                // logLevel is an index into MintLogLevel's declaration order; an index out of
                // range throws, and only JSONException is caught here.
                logLevel = MintLogLevel.values()[param.getInt("logLevel")];
            }
            boolean autoFlush = false;
            if(param.has("autoFlush")) {
                autoFlush = param.getBoolean("autoFlush");
            }
            // extraData is required: without it getJSONObject throws and no event is logged; each
            // value is read with getString.
            JSONObject extraDataJson = param.getJSONObject("extraData");
            Iterator<String> keys = extraDataJson.keys();
            HashMap<String,Object> extraData = new HashMap<String,Object>();
            while(keys.hasNext()) {
                String key = keys.next();
                extraData.put(key, extraDataJson.getString(key));
            }
            Mint.logEvent(name, logLevel, extraData);
            if(autoFlush) {
                flush();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        Mint.flush();
    }
}
