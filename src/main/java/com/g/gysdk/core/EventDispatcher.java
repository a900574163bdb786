/*
 * Eagerly created singleton that wraps a code and message in an Event and posts it to the shared
 * EventBus.
 */
package com.g.gysdk.core;

import com.g.gysdk.eventbus.Event;
import com.g.gysdk.eventbus.EventBus;

public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void postEvent(int code, String msg) {
        EventBus.getInstance().post(Event.of(code, msg));
    }
}
