package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/** Stands in for Google Play services, which issues a device's push token (there are none under
 * Robolectric): keeps a token where Firebase keeps the one issued, so getToken() answers with it. */
public final class IssuedToken {
    private IssuedToken() {
    }

    public static void store(String token) {
        FirebaseMessaging.clearStoreForTest();
        Context context = FirebaseMessaging.getInstance().getApplicationContext();
        new Store(context).saveToken("", Metadata.getDefaultSenderId(FirebaseApp.getInstance()), token,
                new Metadata(context).getAppVersionCode());
    }
}
