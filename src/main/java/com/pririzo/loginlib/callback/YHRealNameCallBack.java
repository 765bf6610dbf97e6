/*
 * Delivers a real-name config on success, or the failure's exception.
 */
package com.pririzo.loginlib.callback;

import com.pririzo.loginlib.response.YHRealConfigResponse;

public interface YHRealNameCallBack {
	void onSuccess(YHRealConfigResponse res);
	void onError(Exception e);
}
