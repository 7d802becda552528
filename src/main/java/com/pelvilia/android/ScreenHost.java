package com.pelvilia.android;

import android.content.Context;

/**
 * A screen that API calls report back to: its tag for logs, a context, and a way to show a short
 * message (duration as Snackbar.LENGTH_*).
 */
public interface ScreenHost {
    String getTag();

    Context getContext();

    void showMessage(String message, int duration);
}
