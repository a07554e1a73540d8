package com.cyronor;

import java.util.Observable;

/**
 * This class is used to notify observers of JS calls received by HybridBridge.
 */
public class EventNotifier extends Observable {

    private static EventNotifier instance = new EventNotifier();

    public static EventNotifier getInstance() {
        return instance;
    }

    private EventNotifier() {
    }

    public void triggerObservers(String jsonString) {
        // Observable only notifies after setChanged, so without this call the observers would
        // never see the JSON.
        setChanged();
        notifyObservers(jsonString);
    }
}
