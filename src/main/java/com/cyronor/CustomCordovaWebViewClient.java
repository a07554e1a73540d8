/*
 * Ties page loads to network state. A page that starts while connected shows the loading overlays
 * and locks touch, the home button and the drawer. Without a connection the load is stopped and a
 * toast is shown. A finished page releases touch and hides the overlays after the first load, and
 * unlocks the drawer only once a menu event has arrived. The views are copied from the activity
 * when the client is constructed.
 */
package com.cyronor;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class CustomCordovaWebViewClient extends CordovaWebViewClient {

    private View mProgressView;
    private View mLoadingView;
    private ActionBar mActionBar;
    private NetworkListener mNetworkStateReceiver;
    private DrawerLayout mDrawerLayout;
    private CordovaAndroidWebContainer mContext;

    public CustomCordovaWebViewClient(CordovaAndroidWebContainer context, CordovaInterface cordova,
        CordovaWebView cwv) {
        super(cordova, cwv);
        this.mProgressView = context.getProgressView();
        this.mLoadingView = context.getLoadingView();
        this.mActionBar = context.getActionBar();
        this.mNetworkStateReceiver = context.getNetworkListener();
        this.mDrawerLayout = context.getDrawerLayout();
        this.mContext = context;
    }

    /**
     * Cordova's own start handling runs only for connected loads. When the first load is blocked,
     * touch stays disabled because init turned it off.
     */
    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mContext != null && mContext.getNetworkListener() != null) {
            if (mContext.getNetworkListener().getState() == NetworkListener.State.CONNECTED) {
                super.onPageStarted(view, url, favicon);
                mProgressView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mActionBar.setHomeButtonEnabled(false);
                mContext.setWebViewInteractionEnabled(false);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                // Stopping here still lets onPageFinished run for this load.
                view.stopLoading();
                Toast.makeText(mContext, R.string.toast_text, Toast.LENGTH_SHORT).show();
                if (!mNetworkStateReceiver.isFirstLoad()) {
                    mActionBar.setHomeButtonEnabled(true);
                    mContext.setWebViewInteractionEnabled(true);
                }
            }
        }
    }

    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A load that the network drop stopped finishes here too, so this runs whether or not the
        // network is connected. On the first load nothing is released here. The drawer and home
        // button are unlocked only after the menu event, since loadMenu handles the first case
        // itself.
        if (!mNetworkStateReceiver.isFirstLoad()) {
            if (mContext.isEventReceived()) {
                mActionBar.setHomeButtonEnabled(true);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            mContext.setWebViewInteractionEnabled(true);
            mProgressView.setVisibility(View.INVISIBLE);
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }
}
