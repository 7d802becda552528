/*
 * A callback contract that receives a status code, a single result value and an error message.
 */
package com.pelvilia.android.api;

public interface ResponseCallback<T> {
    void onResult(int statusCode, T value, String errorMsg);
}
