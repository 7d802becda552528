/*
 * A callback contract that receives a status code, a list result and an error message.
 */
package com.pelvilia.android.api;

import java.util.List;

public interface ListResponseCallback<T> {
    void onResult(int statusCode, List<T> value, String errorMsg);
}
