package com.pririzo.yhtracklib;

import android.util.Log;

import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;

/**
 * This is the login callback. Success identifies the user by user id, and failure is only logged.
 */
class YHTrack$1 implements YHLoginCallback {

final   YHTrack track;

YHTrack$1(YHTrack track){
        this.track=track;
        }

@Override
public void onSuccess(YHLoginResponse data){
        Log.d("HG-Track","登录onSuccess: "+data.isBind()+" "+data.toString());
        track.identifyUser(data.getUserId());
        }

@Override
public void onError(Exception exception){
        Log.e("HG-Track","登录onError: "+exception.getMessage());
        }
        }
