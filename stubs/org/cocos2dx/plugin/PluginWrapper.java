package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cocos2d-x plugin framework's wrapper: keeps the added plugin listeners, hands
 * them the host activity's lifecycle and runs work on the main looper.
 */
public class PluginWrapper {
    private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void onResume() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            listener.onPause();
        }
    }

    /** The plugins live with the host activity: once it is destroyed they are dropped. */
    public static void onDestroy() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            listener.onDestroy();
        }
        sListeners.clear();
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }
}
