/*
 * Mutable event with an int type, a payload and a routing key; of() leaves the key null, so
 * EventBus delivers it to unkeyed subscriptions.
 */
package com.g.gysdk.eventbus;

public class Event {

    public int type;
    public Object data;
    public Object key;

    public static Event of(int type, Object data) {
        Event e = new Event();
        e.type = type;
        e.data = data;
        return e;
    }

}
