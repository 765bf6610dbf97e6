/*
 * Runs the real-name and play-time check for a logged-in user who is not an adult. onLoginResponse
 * starts loadConfig, which asks YHLogin for a config and falls back to the locally stored one on
 * error. onConfig then shows the verification dialog, an exit dialog, or nothing. A Timer re-runs
 * loadConfig every heart seconds, so the Timer thread and the UI thread both enter it; loading and
 * showing suppress overlapping runs. onRealOver clears those flags once the verification dialog
 * ends.
 */
package com.pririzo.loginlib;

import android.app.Activity;
import android.util.Log;

import com.pririzo.loginlib.callback.YHRealNameCallBack;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.loginlib.response.YHRealConfigResponse;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;

import java.util.Timer;
import java.util.TimerTask;

public class YHRealNameManager {
	private static YHRealNameManager instance;
	private static String TAG = "YH-RealNameManager";
	
	protected Activity activity;
	protected boolean loading = false;	//请求接口中
	protected boolean show = false;		//防沉迷是否需要显示弹框
	protected boolean showing = false;	//防沉迷是否正在显示中
	
	private Timer heartTimer;
	/**
	 * Poll interval in seconds last used to schedule heartTimer; createTimer compares against it
	 * to avoid rescheduling.
	 */
	private int heart;
	
	public static synchronized YHRealNameManager getInstance() {
		if(instance == null) {
			instance = new YHRealNameManager();
		}
		return instance;
	}
	
	/**
	 * The activity is stored even when a request is in flight, so later dialogs use the most
	 * recent one.
	 */
	public void onLoginResponse(Activity activity) {
		Log.d(TAG, "post real name");
		this.activity = activity;
		if(loading) {
			return;
		}
		
		YHLoginResponse login = YHLogin.getInstance().getLoginResponse();
		if(login == null) {
			return;
		}
		if(login.isAdult()) {
			return;
		}
		loadConfig();
	}
	
	protected synchronized void loadConfig() {
		// Heartbeat ticks that arrive during a request or while the alert is open are dropped, not
		// queued. The heartbeat's Timer thread and the UI thread both call this, hence the lock.
		if(loading || showing) {
			return;
		}
		loading = true;
		YHLogin.getInstance().postRealNameConfig(new YHRealNameCallBack() {
			
			@Override
			public void onSuccess(YHRealConfigResponse res) {
				onConfig(res);
			}
			
			@Override
			public void onError(Exception e) {
				onConfig(YHRealName.getInstance().getLocalRealConfig(activity));
			}
		});
	}
	
	/**
	 * Every exit clears loading except the showAlert branch, which leaves it true (with showing)
	 * so polling stays suppressed until onRealOver resets both.
	 */
	protected void onConfig(YHRealConfigResponse res) {
		if(res == null) {
			loading = false;
			return;
		}
		
		YHRealName.getInstance().setLocalRealConfig(activity, res);
		// The timer is created or refreshed before the isOpen check, so polling continues even
		// while the check is switched off.
		createTimer(res.getHeart());
		
		if(!res.isOpen()) {
			loading = false;
			return;
		}
		
		YHLoginResponse login = YHLogin.getInstance().getLoginResponse();
		if(login == null) {
			loading = false;
			return;
		}
		if(login.isAdult()) {
			if(heartTimer != null) {
				heartTimer.cancel();
				heartTimer = null;
			}
			loading = false;
			return;
		}
		// Order matters: the first pass for an unverified user shows the verification dialog; once
		// show is set, a forced config exits instead.
		if(!login.isVerified()) {
			if(!show) {
				showAlert();
				return;
			}
			if(res.isForce()) {
				loading = false;
				showExit();
				return;
			}
		}
		// Picks which allowed-time rule applies (verified minor or unverified); isAllowPlay
		// decides against it.
		String schedule = ""; 
		if(login.isVerified()) {
			// 用户年龄为<18，登录被拒绝
			schedule = res.getNotAdult();
		} else {
			// 未实名认证
			schedule = res.getNotVerified();
		}
		if(!YHRealName.getInstance().isAllowPlay(schedule)) {
            showExit();
		}
		loading = false;
	}
	
	/**
	 * Same interval with a live timer keeps it; a new interval cancels and replaces it. For
	 * example, heart 60 runs at once, then every 60000 ms. Timer.schedule rejects a period of 0 or
	 * less with IllegalArgumentException.
	 */
	protected void createTimer(int heart) {
		// 轮询
		if(heartTimer != null && heart == this.heart) {
			return;
		}
		if(heartTimer != null && heart != this.heart) {
			heartTimer.cancel();
		}
		heartTimer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				loadConfig();
			}
		};
		heartTimer.schedule(task, 0, heart * 1000);
		this.heart = heart;
	}
	
	protected void showExit() {
		YHRealNameExitDialog.exitDialog(activity, false);
	}
	
	protected void showAlert() {
		show = true;
		showing = true;
		RealNameDialog.show(activity);
	}
	
	/**
	 * Ignored unless the verification dialog is open. It re-enters through onLoginResponse so the
	 * current login state is read again.
	 */
	public void onRealOver(Activity activity) {
		if(!showing) {
			return;
		}
		loading =  false;
		showing = false;
		onLoginResponse(activity);
	}
	
	public void onStop() {
	}
	
	/**
	 * Goes through loadConfig's guard, so a resume during a request or an open dialog does
	 * nothing.
	 */
	public void onResume() {
		loadConfig();
	}
	
	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
