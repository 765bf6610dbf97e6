package com.pririzo.loginlib.callback;

import com.pririzo.loginlib.response.YHLoginResponse;

/**
 * Delivers the login response, or the exception from the request.
 */
public interface YHLoginCallback {
	void onSuccess(YHLoginResponse response);

	void onError(Exception e);
}
