package org.cocos2dx.plugin;

import android.content.Intent;

/** Stand-in for the cocos2d-x plugin framework's activity lifecycle listener. */
public interface PluginListener {
    void onResume();

    void onPause();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
