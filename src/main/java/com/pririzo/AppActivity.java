package com.pririzo;

import android.os.Bundle;
import android.view.View;

import com.pririzo.tracklib.R;

/**
 * The game's activity: it starts the bridge and the services and holds the view that the banner
 * goes in.
 */
public class AppActivity extends BridgeActivity {
    private static AppActivity sAppActivity;
    private View adView;

    public static AppActivity appActivity() {
        return sAppActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAppActivity = this;
        adView = getLayoutInflater().inflate(R.layout.yh_game, null);
        setContentView(adView);
        UBridge.Start(this);
        createServices(savedInstanceState);
    }

    public View getAdView() {
        return adView;
    }
}
