/*
 * Callback pair that delivers either a JSON element on success or an error message.
 */
package com.pririzo.interfaces.callback;

import com.google.gson.JsonElement;

public interface YHCallback {
    void onSuccess(JsonElement data);

    void onError(String msg);
}
