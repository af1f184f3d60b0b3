/*
 * Shows the splash layout for a fixed delay, then opens ScanningActivity and finishes itself, so
 * going back does not return to the splash.
 */
package com.quaravex.bluetoothtrailer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class Splash extends Activity {

    /**
     * The delay is in milliseconds, so 1000 shows the splash for one second.
     */
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        performTaskOperation();
    }

    public void performTaskOperation() {
        // A Handler created in onCreate is bound to the main looper, so run executes on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Splash.this.startActivity(new Intent(Splash.this.getApplicationContext(), ScanningActivity.class));
                Splash.this.finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
