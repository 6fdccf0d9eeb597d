package com.helpshift.support.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Helpshift's builder of dynamic form flows: one flow a map of its settings. */
public class DynamicFormUtil {
    public static List<Map<String, Object>> toFlowList(Context context, List<HashMap<String, Object>> data) {
        return new ArrayList<Map<String, Object>>(data);
    }
}
