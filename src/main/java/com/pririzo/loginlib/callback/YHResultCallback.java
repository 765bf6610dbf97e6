/*
 * Receives one string result; BoxDialog sends "yes" or "no".
 */
package com.pririzo.loginlib.callback;

public interface YHResultCallback {
	void onResult(String response);
}
