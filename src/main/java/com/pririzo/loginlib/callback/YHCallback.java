/*
 * Reports either a string message on success or the exception.
 */
package com.pririzo.loginlib.callback;

public interface YHCallback {
	void onSuccess(String message);

	void onError(Exception e);
}
