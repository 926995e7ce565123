/*
 * Logs each activity lifecycle callback through CLog, always after delegating to the
 * FragmentActivity superclass, so subclasses get the logging simply by extending it. onCreate is
 * the one callback that logs nothing. Each log passes the activity itself, so the tag is the
 * concrete subclass name and CLog.closeClog(activity) can silence one instance.
 */
package com.mivivio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mivivio.util.log.CLog;

/**
 * activity基类，在生命周期回调中输出日志
 */
public abstract class BaseActivity extends FragmentActivity {

    private String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the superclass call happens here; unlike the other callbacks, no "onCreate()!" line
        // is written.
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Passing this rather than a fixed tag lets CLog derive the tag from the runtime class and
        // match it against silenced objects.
        CLog.d(this, "onRestoreInstanceState()!");
    }
    @Override
    protected void onStart() {
        super.onStart();
        CLog.d(this, "onStart()!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.d(this, "onResume()!");

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CLog.d(this, "onSaveInstanceState()!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CLog.d(this, "onPause()!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CLog.d(this, "onStop()!");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        CLog.d(this, "onRestart()!");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLog.d(this, "onDestroy()!");
    }

}
