/*
 * Stores two messaging settings in the STR_MESSAGING_CONFIG_SF file, defaulting to 200 characters
 * and 10 seconds when nothing has been saved.
 */
package com.pelvilia.android.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Messaging settings kept in shared preferences:
 * polling interval in seconds and the character limit of a message.
 */
public class MessagingConfig {


    /**
     * Reads the file on every call; nothing is cached.
     */
    public static int getCharLimit(Context context) {
        SharedPreferences sf = context.getSharedPreferences("STR_MESSAGING_CONFIG_SF", Context.MODE_PRIVATE);
        return sf.getInt("STR_MSG_CHAR_LIMIT", 200);
    }

    public static int getPollingInterval(Context context) {
        SharedPreferences sf = context.getSharedPreferences("STR_MESSAGING_CONFIG_SF", Context.MODE_PRIVATE);
        return sf.getInt("STR_POLLING_INTERVAL_SEC", 10);
    }

    public static void saveMessagingConfig(final Context context, final int pollingIntervalSec, final int charLimit) {
        SharedPreferences sf = context.getSharedPreferences("STR_MESSAGING_CONFIG_SF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // clear and the puts share one editor, so after apply any other keys in this file are gone
        // and only these two remain.
        editor.clear();
        editor.putInt("STR_POLLING_INTERVAL_SEC", pollingIntervalSec);
        editor.putInt("STR_MSG_CHAR_LIMIT", charLimit);
        editor.apply();
    }

}
