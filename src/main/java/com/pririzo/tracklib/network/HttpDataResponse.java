package com.pririzo.tracklib.network;

/**
 * HTTPTools parses the body into T, the type argument of this interface on the implementing class.
 */
public interface HttpDataResponse<T> {
    void onSuccess(T data);

    void onError(Exception e);
}
