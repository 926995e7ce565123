package me.velsalix.android;

/**
 * Superclass of the app's screens: a support FragmentActivity with the lifecycle logging of
 * com.mivivio.activity.BaseActivity.
 */
public abstract class BaseActivity extends com.mivivio.activity.BaseActivity {
}
