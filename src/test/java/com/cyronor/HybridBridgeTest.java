/*
 * HybridBridge is tested as the launched activity's plug-in manager holds it, by calling its
 * execute method directly with a callback whose sendPluginResult is overridden to drop each result
 * into a one-slot queue. An observer added to EventNotifier appends each notification's data to a
 * list, so the test can count what the bridge passed on; the @After method removes it again.
 */
package com.cyronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in as the app registers it in its web view, called as the page's exec would. */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    private final List<Object> received = new ArrayList<>();
    private final Observer observer = (observable, data) -> received.add(data);

    @After public void forgetObservers() {
        EventNotifier.getInstance().deleteObservers();
    }

    @Test public void triggerActionNotifiesAndAnswersOthersFalse() throws Exception {
        CordovaAndroidWebContainer activity = AppStart.launch().get();
        CordovaPlugin bridge = activity.getAppView().pluginManager.getPlugin("HybridBridge");
        // The observers the activity added at launch are dropped first, so only this test's
        // observer is counted.
        EventNotifier.getInstance().deleteObservers();
        EventNotifier.getInstance().addObserver(observer);
        BlockingQueue<PluginResult> results = new ArrayBlockingQueue<>(1);
        CallbackContext callback = new CallbackContext("HybridBridge1", activity.getAppView()) {
            @Override public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };

        assertTrue(bridge.execute("triggerAction", new JSONArray("[0,\"{}\"]"), callback));
        assertEquals("{}", received.get(0));
        // poll waits up to five seconds for the result instead of assuming it was sent before
        // execute returned; on a timeout it returns null and the getStatus call fails the test.
        assertEquals(PluginResult.Status.OK.ordinal(), results.poll(5, TimeUnit.SECONDS).getStatus());

        assertFalse(bridge.execute("otherAction", new JSONArray("[0,\"{}\"]"), callback));
        try {
            // With a one-element array, reading the second argument throws before anything is
            // notified, which is why the list still holds only the first notification.
            bridge.execute("triggerAction", new JSONArray("[0]"), callback);
            fail("the menu JSON is the second argument");
        } catch (JSONException expected) {
        }
        assertEquals(1, received.size());
    }
}
