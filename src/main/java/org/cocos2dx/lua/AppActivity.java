/*
 * Hosts the game as a Cocos2dxActivity and forwards its lifecycle. onCreate sets up Utils and
 * billing after the base class; activity results go to billing and then to plugins; resume and
 * pause go to plugins; onDestroy releases billing and plugins before the base teardown.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.cylevan.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.init(this);
        GoogleInAppBilling.onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleInAppBilling.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onDestroy() {
        // Billing and plugins are released before super.onDestroy, the reverse of the order used
        // in onCreate.
        GoogleInAppBilling.clean();
        PluginWrapper.onDestroy();
        super.onDestroy();
    }
}
