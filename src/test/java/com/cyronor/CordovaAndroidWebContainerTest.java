/*
 * Each test starts the app from its launcher intent with AppStart.launch and sends page menus with
 * AppStart.sendMenu, which idles the main looper after the plug-in call. The small static helpers
 * then read state back through Robolectric shadows: the URL last handed to the web view, whether
 * the web view has a touch listener, and the drawer's lock mode at the start edge. Tests that need
 * the drawer to slide or a picture to arrive advance the clock or wait, then idle again before
 * asserting. Observers are cleared after every test so that one test's activity never reacts to
 * another test's menus.
 */
package com.cyronor;

import static com.cyronor.AppStart.launch;
import static com.cyronor.AppStart.sendMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, through the activity as Robolectric starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class CordovaAndroidWebContainerTest {

    static final String BASE = "http://localhost:8080";
    /**
     * The %s is pasted in raw as the image_url JSON value, so callers pass "null" or an already
     * quoted URL string. With one header row, an empty footer and the log-out row that every
     * parsed menu ends with, the drawer built from it has two groups.
     */
    static final String LOGGED_IN = "{\"user\":{\"user_name\":\"Jane Doe\",\"image_url\":%s},"
        + "\"header\":[{\"title\":\"Home\",\"url\":\"/home\"}],\"footer\":[]}";

    /** EventNotifier is one for the process: activities of earlier tests must not get menus. */
    @After public void forgetActivities() {
        // JUnit runs this after every test, failed or not, so no observer outlives its test.
        EventNotifier.getInstance().deleteObservers();
    }

    /**
     * Read relative to the working directory as UTF-8; the tests below expect five groups from it:
     * Home, Shop, Help, About and Log out.
     */
    static String pageMenu() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/menu.json")), "UTF-8");
    }

    /**
     * Runs the work the activity has posted to its main looper, so that UI changes made through
     * posts are in place before the next assertion.
     */
    static void idle(Context activity) {
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Draws frames while time passes, as the screen would, so that the drawer slides. */
    static void settle(CordovaAndroidWebContainer activity) {
        // A 1×1 target is enough, because the frames are drawn for their effect on the sliding
        // drawer and not for their pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms move the clock on by 960 ms, about one second at roughly 60 frames a
        // second.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Only the "noConnectivity" extra is set, as the inverse of the argument: connected = false
     * puts noConnectivity = true.
     */
    static void connectivity(CordovaAndroidWebContainer activity, boolean connected) {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra("noConnectivity", !connected));
        idle(activity);
    }

    /**
     * The tests read any touch listener on the web view as the loading screen blocking touches;
     * releasing it must clear the listener back to null.
     */
    static boolean touchesBlocked(CordovaAndroidWebContainer activity) {
        return shadowOf(activity.getAppView()).getOnTouchListener() != null;
    }

    static int lockMode(CordovaAndroidWebContainer activity) {
        return activity.getDrawerLayout().getDrawerLockMode(Gravity.START);
    }

    /**
     * This is the last URL passed to the web view's load call, whatever became of that load.
     */
    static String loaded(CordovaAndroidWebContainer activity) {
        return shadowOf(activity.getAppView()).getLastLoadedUrl();
    }

    @Test public void launchShowsLockedLoadingScreenAndLoadsLaunchUrl() {
        CordovaAndroidWebContainer activity = launch().get();

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        // Before any menu arrives, the drawer is locked closed and the loading screen covers the
        // page.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(activity));
        assertEquals(View.VISIBLE, activity.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, activity.getProgressView().getVisibility());
        assertTrue(touchesBlocked(activity));
        // The year is read at run time, so the expected footer follows the clock.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Cyronor. All Rights Reserved.",
            ((TextView) activity.findViewById(R.id.sticky_footer_text)).getText().toString());
        String agent = activity.getAppView().getSettings().getUserAgentString();
        // Together, the prefix and the closing parenthesis check that the stock agent, which
        // begins with Mozilla/, is wrapped in parentheses after the app's name and version.
        assertTrue(agent, agent.startsWith("Cyronor Android Wrapper/1.0-1 (Mozilla/"));
        assertTrue(agent, agent.endsWith(")"));
        assertEquals(activity.getString(R.string.launch_url), loaded(activity));
    }

    @Test public void menuFromPageFillsDrawerAndUnlocksIt() throws Exception {
        CordovaAndroidWebContainer activity = launch().get();
        sendMenu(activity, pageMenu());

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        String[] labels = {"Home", "Shop", "Help", "About", "Log out"};
        for (int i = 0; i < labels.length; i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            // Rows 2 and 3 (Help and About, the footer rows) use the bottom-section text view; the
            // header rows and the log-out row at 4 use the top-section one.
            TextView label = (TextView) row.findViewById(i == 2 || i == 3 ? R.id.bottomSectionItem
                : R.id.topSectionItem);
            assertEquals(labels[i], label.getText().toString());
        }
        // Group 1 is Shop, which has two sub-items in the stub menu.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_logged_out).getVisibility());
        // The stub menu has no logged-in user, so only the logged-out header is shown, with its
        // two buttons.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.header_logged_in).getVisibility());
        assertEquals("LOG IN", ((Button) activity.findViewById(R.id.sign_in_button)).getText());
        assertEquals("SIGN UP", ((Button) activity.findViewById(R.id.register_button)).getText());
        assertEquals(View.INVISIBLE, activity.getLoadingView().getVisibility());
        assertEquals(View.INVISIBLE, activity.getProgressView().getVisibility());
        assertFalse(touchesBlocked(activity));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(activity));

        // A later menu rebuilds the drawer, here with a logged-in user.
        sendMenu(activity, String.format(LOGGED_IN, "null"));
        // The second menu replaces the rows: Home plus the log-out row makes 2.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_logged_in).getVisibility());
        // The name is shown upper-cased: "Jane Doe" becomes "JANE DOE".
        assertEquals("JANE DOE",
            ((TextView) activity.findViewById(R.id.username_text)).getText().toString());
    }

    @Test public void drawerRowsNavigateOrExpand() throws Exception {
        CordovaAndroidWebContainer activity = launch().get();
        sendMenu(activity, pageMenu());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        DrawerLayout drawer = activity.getDrawerLayout();
        // Passing false opens the drawer at once, with no animation to wait for.
        drawer.openDrawer(Gravity.START, false);

        // "Shop" has sub-items: it expands and loads nothing.
        list.performItemClick(null, 1, 0);
        // Nothing is expanded yet, so flat position 1 is group 1, Shop.
        assertTrue(list.isGroupExpanded(1));
        assertEquals(activity.getString(R.string.launch_url), loaded(activity));

        // Its first sub-item, at flat position 2, loads its url and folds the groups.
        list.performItemClick(null, 2, 0);
        // Closing the drawer is animated, so frames must pass before isDrawerOpen turns false.
        settle(activity);
        assertEquals(BASE + "/shop/new", loaded(activity));
        assertFalse(list.isGroupExpanded(1));
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        drawer.openDrawer(Gravity.START, false);
        // With the groups folded again, flat position 0 is Home, which has no sub-items and loads
        // its url.
        list.performItemClick(null, 0, 0);
        settle(activity);
        assertEquals(BASE + "/home", loaded(activity));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test public void headerButtonsOpenLoginAndRegister() throws Exception {
        CordovaAndroidWebContainer activity = launch().get();
        sendMenu(activity, pageMenu());

        activity.findViewById(R.id.sign_in_button).performClick();
        // Each button loads the stub menu's account url joined to BASE.
        assertEquals(BASE + "/login", loaded(activity));
        activity.findViewById(R.id.register_button).performClick();
        assertEquals(BASE + "/register", loaded(activity));
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureIsFetchedScaledAndRounded() throws Exception {
        // A 120×80 source is not square, so a side×side result shows the picture was scaled to the
        // profile dimension.
        Bitmap red = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // On the JVM an image/* reply is turned into an AWT image source, so the picture is
        // served as bytes, as Android hands them on.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Every path but /me.png answers with bytes that decode to no image.
            byte[] body = exchange.getRequestURI().getPath().equals("/me.png") ? png.toByteArray()
                : "not a picture".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort();
        try {
            CordovaAndroidWebContainer activity = launch().get();
            ImageView picture = (ImageView) activity.findViewById(R.id.imageView_header);

            // A reply that is no picture leaves the header as it was.
            sendMenu(activity, String.format(LOGGED_IN, "\"" + url + "/broken\""));
            // There is no signal that the failed fetch has finished, so the test waits half a
            // second, runs the posted work and checks that nothing was set.
            Thread.sleep(500);
            idle(activity);
            assertNull(picture.getDrawable());

            sendMenu(activity, String.format(LOGGED_IN, "\"" + url + "/me.png\""));
            // Polls at most 100 times at 50 ms, about five seconds, idling each time so a posted
            // result reaches the view, and stops as soon as a drawable is set.
            for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
                Thread.sleep(50);
                idle(activity);
            }
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            int side = (int) activity.getResources().getDimension(R.dimen.profile_picture_side);
            assertEquals(side, shown.getWidth());
            assertEquals(side, shown.getHeight());
            // The centre keeps the source colour, while the corner pixel (0, 0) lies outside the
            // rounded rectangle and is transparent.
            assertEquals(Color.RED, shown.getPixel(side / 2, side / 2));
            assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        } finally {
            // Stops the server at once, even if an assertion failed.
            server.stop(0);
        }
    }

    @Test public void connectivityBroadcastsLockLoadAndWarn() {
        CordovaAndroidWebContainer activity = launch().get();
        String launchUrl = activity.getString(R.string.launch_url);

        // Offline before the first connection: the drawer stays locked and no toast shows.
        connectivity(activity, false);
        assertEquals(NetworkListener.State.NOT_CONNECTED, activity.getNetworkListener().getState());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(activity));
        // Before the first connection, a skipped load shows no toast.
        activity.loadUrlIfConnected(BASE + "/elsewhere");
        assertNull(ShadowToast.getLatestToast());

        // The first connection loads the URL captured at start.
        activity.getAppView().loadUrl(BASE + "/elsewhere");
        connectivity(activity, true);
        assertEquals(launchUrl, loaded(activity));

        // Offline after it: a toast, and loads are skipped with the toast too.
        connectivity(activity, false);
        assertEquals(activity.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
        // The toast is cleared so that the next assertion shows loadUrlIfConnected raised a new
        // one.
        ShadowToast.reset();
        activity.loadUrlIfConnected(BASE + "/home");
        // The launch URL is still the last load, so /home was skipped.
        assertEquals(launchUrl, loaded(activity));
        assertEquals(activity.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test public void pageEventsShowAndReleaseLoadingScreen() throws Exception {
        CordovaAndroidWebContainer activity = launch().get();
        // The client is taken from the shadow so that page events can be fired by hand.
        WebViewClient client = shadowOf(activity.getAppView()).getWebViewClient();
        assertTrue(client instanceof CustomCordovaWebViewClient);
        // Being connected is what lets onPageStarted show the loading screen; offline, it toasts
        // instead, as the end of this test shows.
        connectivity(activity, true);
        sendMenu(activity, pageMenu());

        client.onPageStarted(activity.getAppView(), BASE + "/home", null);
        assertEquals(View.VISIBLE, activity.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, activity.getProgressView().getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(activity));
        assertTrue(touchesBlocked(activity));

        client.onPageFinished(activity.getAppView(), BASE + "/home");
        assertEquals(View.INVISIBLE, activity.getLoadingView().getVisibility());
        assertEquals(View.INVISIBLE, activity.getProgressView().getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(activity));
        assertFalse(touchesBlocked(activity));

        // The network drops while a page loads: the stopped page still finishes and releases.
        client.onPageStarted(activity.getAppView(), BASE + "/shop", null);
        connectivity(activity, false);
        client.onPageFinished(activity.getAppView(), BASE + "/shop");
        assertEquals(View.INVISIBLE, activity.getLoadingView().getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(activity));
        assertFalse(touchesBlocked(activity));

        ShadowToast.reset();
        // Offline, a page start shows no loading screen and raises the toast.
        client.onPageStarted(activity.getAppView(), BASE + "/help", null);
        assertEquals(View.INVISIBLE, activity.getLoadingView().getVisibility());
        assertEquals(activity.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test public void homeButtonTogglesDrawerAndHidesKeyboard() throws Exception {
        CordovaAndroidWebContainer activity = launch().get();
        sendMenu(activity, pageMenu());
        InputMethodManager keyboard =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so its absence after opening the drawer shows that the home
        // button hid it.
        keyboard.showSoftInput(activity.getAppView(), 0);
        DrawerLayout drawer = activity.getDrawerLayout();

        // Returning false here means no options menu is shown.
        assertFalse(activity.onCreateOptionsMenu(null));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test public void backGoesBackInHistoryThenFinishes() {
        CordovaAndroidWebContainer activity = launch().get();
        // The same key-down event is sent twice; the web view's history decides which way it goes.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        shadowOf(activity.getAppView()).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(activity.getAppView()).getGoBackInvocations());
        // One goBack call was made and the activity stays open.
        assertFalse(activity.isFinishing());

        shadowOf(activity.getAppView()).setCanGoBack(false);
        // The key is handled both times; with no history, the activity finishes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test public void destroyUnregistersReceiverAndDestroysWebView() throws Exception {
        ActivityController<CordovaAndroidWebContainer> controller = launch();
        CordovaAndroidWebContainer activity = controller.get();
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered with the application, so the check is made on the
        // application's shadow.
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(broadcast));

        // An extra child makes the zero count after destroy show that the web view's children were
        // removed.
        activity.getAppView().addView(new View(activity));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(broadcast));
        assertEquals(0, activity.getAppView().getChildCount());
        assertEquals("about:blank", loaded(activity));

        // The destroyed activity no longer gets the page's menus.
        EventNotifier.getInstance().triggerObservers(pageMenu());
        idle(activity);
        assertFalse(activity.isEventReceived());
    }
}
