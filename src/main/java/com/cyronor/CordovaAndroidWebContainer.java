/*
 * Hosts a Cordova web view behind a navigation drawer that stays locked until the page sends its
 * menu as a String. init builds the views, sets up the web view with CustomCordovaWebViewClient,
 * loads the launch URL if the NetworkListener reports a connection, and adds the app version to
 * the user agent. As an EventNotifier observer, the activity hands each String to loadMenu.
 * loadMenu builds MenuData on the UI thread, fills the header and drawer, and re-enables touch and
 * the drawer. Drawer and header clicks go through selectItem, which prefixes base_url. onResume
 * registers the connectivity receiver, and onDestroy unregisters it and tears down the web view.
 */
package com.cyronor;

import android.app.ActionBar;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class CordovaAndroidWebContainer extends CordovaActivity implements Observer {

    // receiver related properties
    private IntentFilter mFilter;
    /**
     * Created in init before the web view client, whose constructor copies it; startListen builds
     * a new one only after unregisterReceiver has set this to null.
     */
    private NetworkListener mNetworkStateReceiver;

    /**
     * Guards startListen and stopListen so the receiver is registered at most once and
     * unregistered only while registered.
     */
    private boolean isRegistered;
    // webview related properties
    private String mCurrentURL;
    // navigation menu related properties
    private MenuData mData;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ExpandableListView mDrawerList;
    private RelativeLayout mDrawerRelativeLayout;

    // header related properties
    private RelativeLayout mHeaderLoggedIn;
    private RelativeLayout mHeaderLoggedOut;
    private Button mRegisterButton;
    private ImageView mProfilePictureImageView;
    private TextView mUsername;
    private Button mSignInButton;

    // widgets set up related properties
    private View mProgressView;
    private View mLoadingView;
    private ActionBar mActionBar;
    /**
     * Set to true by the first menu event and never reset; the web view client reads it so that a
     * finished page unlocks the drawer only once a menu exists.
     */
    private boolean mEventReceived;

    @SuppressWarnings("deprecation")
    @Override public void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set, so it comes before super.onCreate
        // and init.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override public void init() {
        super.init();

        setContentView(R.layout.activity_main);

        String applicationName = getString(R.string.app_name);
        String launchURL = getString(R.string.launch_url);
        mCurrentURL = launchURL;
        mEventReceived = false;
        isRegistered = false;

        // Observable notifies only current observers, so registering before the first load keeps a
        // menu event sent by that page from being lost.
        EventNotifier.getInstance().addObserver(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        mDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        mHeaderLoggedOut = (RelativeLayout) findViewById(R.id.header_logged_out);
        mHeaderLoggedIn = (RelativeLayout) findViewById(R.id.header_logged_in);
        mUsername = (TextView) findViewById(R.id.username_text);
        mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mProfilePictureImageView = (ImageView) findViewById(R.id.imageView_header);
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mProgressView = findViewById(R.id.progress_view);
        mLoadingView = findViewById(R.id.loading_view);
        appView = (CordovaWebView) findViewById(R.id.cordovaWebView);
        TextView stickyFooterText = (TextView) findViewById(R.id.sticky_footer_text);

        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // The home button stays disabled until loadMenu enables it.
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);

        //noinspection deprecation
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
            R.drawable.ic_navigation_drawer, R.string.drawer_open,
            R.string.drawer_close) {

            @Override public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override public void onDrawerOpened(View drawerView) {
                // Hides a soft keyboard left open by a web form so it does not stay over the open
                // drawer.
                hideKeyboard();
                // Rebuilds the options menu, which onCreateOptionsMenu keeps empty.
                invalidateOptionsMenu();
            }
        };

        int year = Calendar.getInstance().get(Calendar.YEAR);

        stickyFooterText.setText("© " + year + " " + applicationName + ". All Rights Reserved.");

        // Posted to the drawer's queue so syncState runs after the view hierarchy is attached and
        // laid out.
        mDrawerLayout.post(new Runnable() {
            @Override public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Locked closed until loadMenu unlocks it; the web view client locks it again on each
        // connected page start.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Must exist before the client is built, since the client's constructor reads it through
        // getNetworkListener.
        mNetworkStateReceiver = new NetworkListener(this);
        CustomCordovaWebViewClient customCordovaWebViewClient =
            new CustomCordovaWebViewClient(this, this, appView);
        // The web view of activity_main is initialised here with this client, before its first
        // load: left alone, it would initialise itself on that load with Cordova's own client.
        appView.init(this, customCordovaWebViewClient, makeChromeClient(appView), pluginEntries,
            internalWhitelist, externalWhitelist, preferences);

        // Cordova reads this timeout in milliseconds, so a load may take up to 200 seconds before
        // it times out.
        setIntegerProperty("loadUrlTimeoutValue", 200000);

        loadUrlIfConnected(launchURL);

        WebSettings userAgentSettings = appView.getSettings();
        String userAgent = appView.getSettings().getUserAgentString();

        String content = "Cyronor Android Wrapper/";
        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionName = "not available";
        // If the package lookup fails these defaults remain, giving the prefix "not available-0".
        int versionCode = 0;

        try {
            versionName = manager.getPackageInfo(packageName, 0).versionName;
            versionCode = manager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With versionName "1.2" and versionCode 5, the final agent is "Cyronor Android
        // Wrapper/1.2-5 (<default agent>)". The default string stays inside the parentheses.
        String appVersionName = versionName + "-" + versionCode + " (";
        content = content + appVersionName;
        content = content + userAgent;
        content = content + ")";

        userAgentSettings.setUserAgentString(content);

        // Every touch is swallowed until loadMenu or a later finished page turns interaction back
        // on.
        setWebViewInteractionEnabled(false);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(appView.getWindowToken(), 0);
    }

    /**
     * Notifications can arrive on any thread, so all of the view work is moved onto the UI thread;
     * the flag is set there as well.
     */
    private void loadMenu(final String str) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mEventReceived = true;
                mData = new MenuData(str, getContext());
                Typeface mavenProFont =
                    Typeface.createFromAsset(getAssets(), "fonts/MavenPro-Bold.ttf");

                if (mData.isLoggedIn()) {
                    mHeaderLoggedOut.setVisibility(View.INVISIBLE);
                    mHeaderLoggedIn.setVisibility(View.VISIBLE);

                    mUsername.setText(mData.getUsername().toUpperCase(Locale.getDefault()));
                    mUsername.setTypeface(mavenProFont);

                    // The picture is fetched by an AsyncTask so the network read stays off the UI
                    // thread.
                    new BackgroundTask().execute(mData.getProfileImage());
                } else {
                    mHeaderLoggedOut.setVisibility(View.VISIBLE);
                    mHeaderLoggedIn.setVisibility(View.INVISIBLE);

                    String log_in = getString(R.string.log_in);
                    mSignInButton.setText(log_in.toUpperCase(Locale.getDefault()));
                    mSignInButton.setTypeface(mavenProFont);
                    // Both buttons share one listener class, which tells them apart by comparing
                    // the clicked view.
                    mSignInButton.setOnClickListener(new HeaderButtonClickListener());

                    String sign_up = getString(R.string.sign_up);
                    mRegisterButton.setText(sign_up.toUpperCase(Locale.getDefault()));
                    mRegisterButton.setTypeface(mavenProFont);
                    mRegisterButton.setOnClickListener(new HeaderButtonClickListener());
                }

                //noinspection deprecation
                mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

                // A new adapter is built for each menu event, so a later event replaces the whole
                // drawer contents.
                CustomExpandableListDrawerAdapter adapter =
                    new CustomExpandableListDrawerAdapter(getActivity(), mData.getMenuItems(),
                        mData.getSubMenuItems());
                mDrawerList.setAdapter(adapter);
                mDrawerList.setOnChildClickListener(new DrawerSubItemClickListener());
                mDrawerList.setOnGroupClickListener(new DrawerItemClickListener());

                mProgressView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.INVISIBLE);

                // Releases everything that init and onPageStarted locked: home button, web view
                // touches and drawer.
                mActionBar.setHomeButtonEnabled(true);
                setWebViewInteractionEnabled(true);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
    }

    /**
     * A touch listener that returns true consumes each event before the web view gets it; clearing
     * it with null restores normal touch handling.
     */
    public void setWebViewInteractionEnabled(boolean enabled) {
        if (enabled) {
            appView.setOnTouchListener(null);
        } else {
            appView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @SuppressWarnings("deprecation") @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Crops the centred square whose side is the shorter edge: for 300x200 the x offset is 150 -
     * 100 = 50 and the crop is 200x200; for 200x300 the y offset is 50.
     */
    private Bitmap makeSquareBitmap(Bitmap att_img) {
        Bitmap squareBitmapImage;
        if (att_img.getWidth() >= att_img.getHeight()) {
            squareBitmapImage = Bitmap.createBitmap(att_img,
                att_img.getWidth() / 2 - att_img.getHeight() / 2, 0, att_img.getHeight(), att_img.getHeight());
        } else {
            squareBitmapImage = Bitmap.createBitmap(att_img, 0,
                att_img.getHeight() / 2 - att_img.getWidth() / 2, att_img.getWidth(), att_img.getWidth());
        }
        return squareBitmapImage;
    }

    /**
     * Returns null when the URL is null, when reading throws IOException, or when BitmapFactory
     * cannot decode the stream.
     */
    private Bitmap DownloadImage(String URL) {
        Bitmap bitmap = null;
        if (URL != null) {
            InputStream in;
            try {
                URL url = new URL(URL);
                in = (InputStream) url.getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    private void setActionBarTitle(String title) {
        // The span covers the whole string, including the leading space.
        SpannableString s = new SpannableString(" " + title);
        s.setSpan(new TypefaceSpan(this, "MavenPro-Bold.ttf"), 0, s.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActionBar.setTitle(s);
    }

    private void selectItem(String title, String url) {
        String host = getString(R.string.base_url);
        // Plain concatenation with no separator added: a base "B" and url "/news" give "B/news".
        String finalURL = host + url;
        loadUrlIfConnected(finalURL);
        // Recorded even when the load is skipped because there is no connection.
        mCurrentURL = finalURL;
        mDrawerLayout.closeDrawer(mDrawerRelativeLayout);
    }

    /**
     * When connected the URL is loaded. When offline after the first load only a toast is shown.
     * When offline on the first load the drawer just stays locked.
     */
    public void loadUrlIfConnected(String url) {

        if (mNetworkStateReceiver.getState() == NetworkListener.State.CONNECTED) {

            appView.loadUrl(url);
        } else if (!mNetworkStateReceiver.isFirstLoad()) {
            Toast.makeText(this, R.string.toast_text, Toast.LENGTH_SHORT).show();
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override public void update(Observable observable, Object data) {
        // The class is compared exactly, so only String payloads reach loadMenu and any other type
        // is ignored.
        if (data.getClass() == String.class) {
            loadMenu((String) data);
        }
    }

    /**
     * Read by the CustomCordovaWebViewClient constructor, which stores what these return, so the
     * views must be found in init before that client is built.
     */
    public CordovaWebView getAppView() {
        return appView;
    }

    public String getCurrentURL() {
        return mCurrentURL;
    }

    public View getProgressView() {
        return mProgressView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public NetworkListener getNetworkListener() {
        return mNetworkStateReceiver;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public boolean isEventReceived() {
        return mEventReceived;
    }

    /**
     * Attached only in loadMenu after mData is assigned, so mData is set by the time a click
     * arrives.
     */
    private class HeaderButtonClickListener implements View.OnClickListener {

        @Override public void onClick(View view) {

            if (view.equals(mSignInButton)) {
                String log_in = getString(R.string.log_in);
                selectItem(log_in, mData.getLoginUrl());
            } else if (view.equals(mRegisterButton)) {
                String sign_up = getString(R.string.sign_up);
                selectItem(sign_up, mData.getRegisterUrl());
            }
        }
    }

    private class DrawerSubItemClickListener implements ExpandableListView.OnChildClickListener {

        @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
            CustomMenuItem item;
            // A null entry in the sub-menu list marks a group with no children; the group's own
            // item is then the target.
            if (mData.getSubMenuItems().get(groupPosition) == null) {
                item = mData.getMenuItems().get(groupPosition);
            } else {
                item = ((ArrayList<CustomMenuItem>) mData.getSubMenuItems().get(groupPosition))
                    .get(childPosition);
            }

            selectItem(item.getLabel(), item.getUrl());
            // Collapses every group after navigating, so the drawer reopens fully collapsed.
            for (int i = 0; i < mData.getMenuItems().size(); i++) {
                parent.collapseGroup(i);
            }
            return true;
        }
    }

    private class DrawerItemClickListener implements ExpandableListView.OnGroupClickListener {

        @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
            long id) {

            // Groups without children navigate directly and return true; the other groups return
            // false so ExpandableListView expands or collapses them.
            if (mData.getSubMenuItems().get(groupPosition) == null) {

                CustomMenuItem item = mData.getMenuItems().get(groupPosition);

                selectItem(item.getLabel(), item.getUrl());
                for (int i = 0; i < mData.getMenuItems().size(); i++) {
                    parent.collapseGroup(i);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, which is why the
     * ImageView is only touched in the latter.
     */
    private class BackgroundTask extends AsyncTask<String, Void, Bitmap> {

        @Override protected Bitmap doInBackground(String... strings) {
            return DownloadImage(strings[0]);
        }

        @Override protected void onPostExecute(Bitmap result) {
            int width =
                (int) getActivity().getResources().getDimension(R.dimen.profile_picture_side);
            Bitmap imageBitmap;
            // On a failed download the previous picture stays.
            if (result != null) {
                // The scaled bitmap is width by width, so makeSquareBitmap keeps all of it before
                // ImageHelper rounds the corners with radius 20.
                imageBitmap = Bitmap.createScaledBitmap(result, width, width, false);
                Bitmap bitmapImage = ImageHelper.getRoundedCornerBitmap(makeSquareBitmap(imageBitmap), 20);
                mProfilePictureImageView.setImageBitmap(bitmapImage);
            }
        }
    }

    /**
     * The call with an argument goes to Context.unregisterReceiver. The field is then nulled so
     * startListen creates a fresh receiver, and the web view is destroyed too.
     */
    private void unregisterReceiver() {
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
            isRegistered = false;
        }
        if (appView != null) {
            appView.removeAllViews();
            appView.handleDestroy();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate; isRegistered prevents a second
        // registration.
        startListen();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops menu events before the receiver and web view are torn down.
        EventNotifier.getInstance().deleteObserver(this);
        stopListen();
    }

    private void startListen() {

        if (isRegistered == false) {
            try {
                if (mNetworkStateReceiver == null) {
                    mNetworkStateReceiver = new NetworkListener(this);
                }
                mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mNetworkStateReceiver, mFilter);
                isRegistered = true;
            } catch (IllegalArgumentException e) {}
        }
    }

    private void stopListen() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which the check and the catch both cover.
        if (isRegistered == true) {
            try {
                unregisterReceiver();
            } catch (IllegalArgumentException e) {}
        }
    }

    @SuppressWarnings("deprecation") @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back steps through the web view history and closes the activity once there
                    // is none; returning true keeps the superclass from handling it again.
                    if (appView != null && appView.canGoBack()) {
                        appView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
