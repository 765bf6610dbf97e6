package com.pririzo.yhtracklib;

import android.util.Log;

import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.YHInstance;

class YHTrack$2 implements YHLoginCallback {

final   YHTrack track;

YHTrack$2(YHTrack track){
        this.track=track;
        }

@Override
public void onSuccess(YHLoginResponse data){
        Log.d("HG-Track","登录onSuccess: "+data.isBind());
        track.identifyUser(data.getUserId());
        // An already-bound account is identified twice, first by user id and then by phone. An
        // unbound account starts phone binding instead, and YHTrack$2$1 supplies the phone on
        // success.
        if(data.isBind()){
        track.identifyUser(data.getPhone());
        }else {
        // Binding is posted to the activity's UI thread rather than run on the callback's thread.
        track.mThisActivity.runOnUiThread(() -> YHInstance.getInstance().bindPhone(track.mThisActivity, new YHTrack$2$1(this)));
        }
        }

@Override
public void onError(Exception exception){
        Log.e("HG-Track","登录onError: "+exception.getMessage());
        // Login failure is handed back to the tracker through onLoginFailed.
        track.onLoginFailed();
        }
        }
