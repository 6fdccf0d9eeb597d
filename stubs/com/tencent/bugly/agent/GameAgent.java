package com.tencent.bugly.agent;

import android.util.Log;

/** Stand-in for Bugly's game crash reporting: there is no Bugly server, so a report is logged. */
public class GameAgent {
    public static void postException(int category, String name, String reason, String stackTrace, boolean quitProgram) {
        Log.e("GameAgent", category + " " + name + ": " + reason + "\n" + stackTrace + (quitProgram ? "\nquit" : ""));
    }
}
