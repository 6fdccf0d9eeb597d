package com.helpshift.support;

/** Stand-in for Helpshift's rate-app alert listener: 0 success, 1 feedback, 2 closed, 3 failed. */
public interface AlertToRateAppListener {
    void onAction(int action);
}
