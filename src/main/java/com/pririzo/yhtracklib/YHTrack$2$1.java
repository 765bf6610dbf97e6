package com.pririzo.yhtracklib;

import android.util.Log;

import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;

/**
 * This is the phone-binding callback started by YHTrack$2. Success identifies the user by phone,
 * and failure is only logged, with no retry.
 */
class YHTrack$2$1 implements YHLoginCallback {

final   YHTrack$2 parent;

YHTrack$2$1(YHTrack$2 parent){
        this.parent=parent;
        }

@Override
public void onSuccess(YHLoginResponse data){
        Log.d("HG-Track","绑定 onSuccess: ");
        parent.track.identifyUser(data.getPhone());
        }

@Override
public void onError(Exception exception){
        Log.e("HG-Track","绑定 onError: "+exception.getMessage());
        }
        }
