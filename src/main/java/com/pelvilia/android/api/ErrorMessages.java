package com.pelvilia.android.api;

import android.content.Context;

/**
 * Maps the code in a 400 reply's "error" key to the text shown to the user. An unknown code gives
 * the fallback.
 */
public class ErrorMessages {

    public static String getErrorMessage(Context context, String errorCode, String fallback) {
        if (errorCode == null) return fallback;
        switch (errorCode) {
            case "emailAlreadyRegistered":
                return "This email is already registered.";
            case "userNotFound":
                return "No account found for this email.";
            case "invalidPassword":
                return "Incorrect password.";
            case "invalidOtp":
                return "Invalid OTP.";
            default:
                return fallback;
        }
    }
}
