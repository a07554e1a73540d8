/*
 * Tracks connectivity broadcasts and gates the first page load. Before any connected broadcast
 * arrives, a loss locks the drawer closed and disables the home button. The first connected
 * broadcast loads the URL captured at construction. After that, a loss only shows a toast. All
 * collaborators are read from the container once, in the constructor.
 */
package com.cyronor;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.Toast;

import org.apache.cordova.CordovaWebView;

public class NetworkListener extends BroadcastReceiver {

    private ActionBar mActionBar;
    private CordovaWebView mAppView;
    private String mCurrentURL;
    /**
     * Starts true and becomes false on the first broadcast without the noConnectivity flag;
     * nothing sets it back.
     */
    private boolean mFirstLoad;
    private State mState;
    private DrawerLayout mDrawerLayout;
    private CordovaAndroidWebContainer mContext;

    public NetworkListener(CordovaAndroidWebContainer context) {
        this.mActionBar = context.getActionBar();
        this.mAppView = context.getAppView();
        this.mCurrentURL = context.getCurrentURL();
        this.mFirstLoad = true;
        this.mState = State.CONNECTED;
        this.mDrawerLayout = context.getDrawerLayout();
        this.mContext = context;
    }

    public enum State {
        UNKNOWN, CONNECTED, NOT_CONNECTED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as false, so that broadcast counts as connected.
        boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
        if (noConnectivity) {
            mState = State.NOT_CONNECTED;
            mAppView.stopLoading();
            if (!mFirstLoad) {
                Toast.makeText(context, R.string.toast_text, Toast.LENGTH_SHORT).show();
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mActionBar.setHomeButtonEnabled(false);
            }
        } else {
            mState = State.CONNECTED;
            if (mFirstLoad) {
                // This uses the URL read in the constructor, not the container's current one.
                mContext.loadUrlIfConnected(mCurrentURL);
            }
            mFirstLoad = false;
        }
        Log.w("Network Listener", "Network Type Changed " + mState.toString());
    }

    public State getState() {
        return mState;
    }

    public boolean isFirstLoad() {
        return mFirstLoad;
    }
}
