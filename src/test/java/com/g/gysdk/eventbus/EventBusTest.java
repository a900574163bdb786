/*
 * Tests EventBus delivery. A subscriber registers as a supplier of Subscription arrays, and post
 * hands each Event to the subscriptions whose key matches its key. The tests cover key filtering,
 * several subscriptions from one subscriber, sticky events reaching subscriptions that register
 * later, and where each thread mode runs its handler. Handlers record their name, the event data
 * and whether they ran on the main looper.
 */
package com.g.gysdk.eventbus;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.g.gysdk.GyTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBusTest extends GyTestBase {
    private final EventBus bus = new EventBus();
    /**
     * The list is copy-on-write because subscriptions in modes 3 and 4 add to it from background
     * threads.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * Registers one subscription with the given thread mode and key; its handler records
     * name:data@main or name:data@background.
     */
    private void subscribe(int threadMode, Object key, String name) {
        Subscription subscription = new Subscription() {
            @Override
            public void handleEvent(Event event) {
                seen.add(name + ":" + event.data + "@" + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "background"));
            }
        };
        subscription.threadMode = threadMode;
        subscription.key = key;
        bus.register(() -> new Subscription[]{subscription});
    }

    private static Event event(Object data, Object key) {
        Event event = Event.of(1, data);
        event.key = key;
        return event;
    }

    @Test
    public void postedEventReachesSubscriber() {
        // seen is checked right after post without waiting, so mode 1 delivers before post
        // returns, here on the main looper.
        subscribe(1, null, "s");

        bus.post(Event.of(29003, "ready"));

        assertEquals(Collections.singletonList("s:ready@main"), seen);
    }

    @Test
    public void keyedEventsReachOnlySubscribersOfTheirKey() {
        subscribe(1, "k1", "keyed");
        subscribe(1, null, "plain");

        bus.post(event("a", "k1"));
        bus.post(event("b", "k2"));
        bus.post(event("c", null));

        assertEquals(Arrays.asList("keyed:a@main", "plain:c@main"), seen);
    }

    @Test
    public void subscriptionsOfOneSubscriberWithEqualPriorityAllReceive() {
        Subscription first = new Subscription() {
            @Override
            public void handleEvent(Event event) {
                seen.add("first");
            }
        };
        Subscription second = new Subscription() {
            @Override
            public void handleEvent(Event event) {
                seen.add("second");
            }
        };
        bus.register(() -> new Subscription[]{first, second});

        bus.post(Event.of(1, "x"));

        assertEquals(Arrays.asList("first", "second"), seen);
    }

    @Test
    public void stickySubscriptionRegisteredLaterReceivesTheStickyEvent() {
        // The sticky event is posted before anyone registers; register itself must deliver it to
        // the subscription marked sticky.
        bus.postSticky(Event.of(29003, "ready"));
        Subscription sticky = new Subscription() {
            @Override
            public void handleEvent(Event event) {
                seen.add("sticky:" + event.data);
            }
        };
        sticky.sticky = true;
        bus.register(() -> new Subscription[]{sticky});

        assertEquals(Collections.singletonList("sticky:ready"), seen);
    }

    @Test
    public void threadModesDeliverOnTheirThreads() throws Exception {
        subscribe(2, "main", "mode2");
        subscribe(3, "background", "mode3");
        subscribe(4, "async", "mode4");

        Thread poster = new Thread(() -> bus.post(event("x", "main")));
        poster.start();
        poster.join();
        bus.post(event("x", "background"));
        bus.post(event("x", "async"));

        await(() -> seen.size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("mode2:x@main", "mode3:x@background", "mode4:x@background")), new HashSet<>(seen));
    }
}
