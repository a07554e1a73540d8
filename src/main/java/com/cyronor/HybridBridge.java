/*
 * Receives calls from the web layer through Cordova. For the "triggerAction" action, it hands the
 * second argument string to the EventNotifier observers on the calling thread, then reports
 * success from Cordova's thread pool. Any other action returns false, which marks it as unhandled.
 */
package com.cyronor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is used to receive JS call.
 */
public class HybridBridge extends CordovaPlugin {

    public static final String JSON_RECEIVED = "triggerAction";
    private String jsonString;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        System.out.println("PLUGIN EVENT RECEIVED: " + ((action != null) ? action : ""));
        boolean retresult;
        if (JSON_RECEIVED.equals(action)) {
            // Index 1 is read, not 0. If args has fewer than two entries, the JSONException
            // propagates out of execute.
            this.jsonString = args.getString(1);
            EventNotifier.getInstance().triggerObservers(jsonString);
            cordova.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    callbackContext.success();
                }
            });
            retresult = true;
        } else {
            retresult = false;
        }
        return retresult;
    }
}
