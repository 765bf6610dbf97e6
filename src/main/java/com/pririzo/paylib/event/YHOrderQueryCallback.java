/*
 * Receives the list of queried orders, or an error code with its message.
 */
package com.pririzo.paylib.event;

import com.pririzo.paylib.config.YHOrderQueryData;

import java.util.List;

public interface YHOrderQueryCallback {
    void onError(int code, String message);

    void onSuccess(List<YHOrderQueryData> response);
}
