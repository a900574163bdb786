/*
 * Publish-subscribe dispatcher: a subscriber supplies Subscription objects, stored per subscriber
 * when unkeyed, or under key and then subscriber when keyed. post sends a keyed event only to
 * subscriptions with an equal key, and an unkeyed event to every unkeyed subscription. Each
 * subscription's threadMode picks inline delivery, the main looper via HandlerPoster, a single
 * serial background worker, or an independent executor task. postSticky also remembers the event,
 * so sticky subscriptions registered later receive it at once.
 */
package com.g.gysdk.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.g.gysdk.util.Logger;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EventBus {
    private static volatile EventBus instance;
    private static final Object lock = new Object();
    private final static Config defaultConfig = new Config();

    /**
     * Unkeyed subscriptions per subscriber; a subscriber whose subscriptions all have keys still
     * gets an empty set here, since subscribe creates it before checking the key.
     */
    private final Map<Object, ConcurrentSkipListSet<Subscription>> subscriptionsBySubscriber;
    private final Map<Object, Map<Object, ConcurrentSkipListSet<Subscription>>> subscriptionsByKey;
    /**
     * Used as a set; keys are Event objects compared by identity, since Event does not override
     * equals, and nothing in this class removes them.
     */
    private final Map<Event, Object> stickyEvents;

    private final Poster mainPoster;
    private final Poster backgroundPoster;
    private final Poster asyncPoster;


    public EventBus() {
        this(defaultConfig);
    }

    public EventBus(Config config) {
        ExecutorService executor = config.executor;

        subscriptionsBySubscriber = new ConcurrentHashMap<>();
        subscriptionsByKey = new ConcurrentHashMap<>();
        stickyEvents = new ConcurrentHashMap<>();

        mainPoster = new HandlerPoster(Looper.getMainLooper());
        backgroundPoster = new BackgroundPoster(executor);
        asyncPoster = new AsyncPoster(executor);
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * 注册新的事件接收器
     *
     * @param subscriber { 接收者 }
     */
    public <E extends Subscriber> void register(E subscriber) {
        // A null array makes registration a no-op; re-registering the same Subscription instance
        // is ignored by the set, but separate instances always add up.
        Subscription[] subscriptions = subscriber.getSubscriptions();
        if (subscriptions == null) return;

        // Registration is serialized on the bus, while post takes no lock and relies on the
        // concurrent collections, so a post racing a register may or may not see the new
        // subscription.
        synchronized (this) {
            for (Subscription subscription : subscriptions) {
                subscribe(subscriber, subscription);
            }
        }
    }

    /**
     * 注册事件订阅信息
     */
    private <E extends Subscriber> void subscribe(E subscriber, Subscription subscription) {
        // 根据订阅者，将订阅事件添加进去
        ConcurrentSkipListSet<Subscription> subscriptions = subscriptionsBySubscriber.get(subscriber);
        if (subscriptions == null) {
            subscriptions = new ConcurrentSkipListSet<>(Subscription.PRIORITY_COMPARATOR);
            subscriptionsBySubscriber.put(subscriber, subscriptions);
        }
        Object key = subscription.key;
        if (key == null) {
            subscriptions.add(subscription);
        } else {
            // 根据事件key，将订阅事件添加进去
            Map<Object, ConcurrentSkipListSet<Subscription>> map = subscriptionsByKey.get(key);
            if (map == null) {
                map = new ConcurrentHashMap<>();
                subscriptionsByKey.put(key, map);
            }
            ConcurrentSkipListSet<Subscription> subscriptionSet = map.get(subscriber);
            if (subscriptionSet == null) {
                subscriptionSet = new ConcurrentSkipListSet<>(Subscription.PRIORITY_COMPARATOR);
                map.put(subscriber, subscriptionSet);
            }
            subscriptionSet.add(subscription);
        }

        // 如果该订阅事件需要粘性传播，则从之前存储的粘性事件中找出事件，直接进行分发
        if (subscription.sticky) {
            Set<Event> events = stickyEvents.keySet();
            for (Event event : events) {
                if (subscription.key != null) {
                    if (subscription.key.equals(event.key)) {
                        invokeSubscriber(subscription, event, Looper.getMainLooper() == Looper.myLooper());
                    }
                } else {
                    if (event.key == null) {
                        invokeSubscriber(subscription, event, Looper.getMainLooper() == Looper.myLooper());
                    }
                }
            }
        }
    }

    /**
     * 发送事件
     */
    public void post(Event event) {
        boolean isMain = Looper.myLooper() == Looper.getMainLooper();
        // 如果存在事件key，则根据事件key向订阅信息发送事件，否则向所有未指定key的订阅信息发送事件
        if (event.key != null) {
            // With no subscription registered under this key the event is dropped.
            Map<Object, ConcurrentSkipListSet<Subscription>> map = subscriptionsByKey.get(event.key);
            if (map == null) return;
            for (ConcurrentSkipListSet<Subscription> subscriptionSet : map.values()) {
                for (Subscription subscription : subscriptionSet) {
                    invokeSubscriber(subscription, event, isMain);
                }
            }
        } else {
            // Subscribers are visited in hash-map order; priority order, lowest value first, holds
            // only within one subscriber's set.
            for (ConcurrentSkipListSet<Subscription> subscriptionSet : subscriptionsBySubscriber.values()) {
                for (Subscription subscription : subscriptionSet) {
                    invokeSubscriber(subscription, event, isMain);
                }
            }
        }
    }

    /**
     * 发送粘性事件：存储后分发，之后注册的粘性订阅也会收到
     */
    public void postSticky(Event event) {
        stickyEvents.put(event, Boolean.TRUE);
        post(event);
    }

    /**
     * 向具体的Subscription发送事件
     */
    private void invokeSubscriber(final Subscription subscription, Event event, boolean isMain) {
        // Inline paths call handleEvent without catching, so an exception propagates to the caller
        // of post or register and skips the remaining subscriptions; queued paths route it to
        // onError. Any other mode value is silently ignored.
        switch (subscription.threadMode) {
            case 1: // 在当前线程直接分发
                subscription.handleEvent(event);
                break;
            case 2: // 在主线程分发
                if (isMain) {
                    subscription.handleEvent(event);
                } else {
                    mainPoster.enqueue(subscription, event);
                }
                break;
            case 3: // 在后台线程分发
                // Mode 3 only hands off when posting from the main thread; from any other thread
                // it runs inline on that thread, not on the background worker.
                if (isMain) {
                    backgroundPoster.enqueue(subscription, event);
                } else {
                    subscription.handleEvent(event);
                }
                break;
            case 4: // 在线程池中异步分发
                asyncPoster.enqueue(subscription, event);
                break;
            default:
                break;
        }
    }

    private static class PostingTask {
        Subscription subscription;
        Event event;

        PostingTask(Subscription subscription, Event event) {
            this.subscription = subscription;
            this.event = event;
        }

        void deliver() {
            // Catching Throwable keeps one failing handler from escaping into a pool thread or the
            // main handler; the error goes to the subscription's onError instead.
            if (subscription == null || event == null) return;
            try {
                subscription.handleEvent(event);
            } catch (Throwable t) {
                subscription.onError(t);
            }
        }
    }

    private interface Poster {
        void enqueue(Subscription subscription, Event event);
    }

    /**
     * 当订阅信息的threadMode为4（异步）时，需要向该Poster内入队一个PostingTask
     * 每次入队后，该Poster会将自身提交到线程池中执行
     */
    private static class AsyncPoster implements Poster, Runnable {
        private final Queue<PostingTask> queue;

        private ExecutorService executor;

        AsyncPoster(ExecutorService executor) {
            this.executor = executor;
            queue = new ConcurrentLinkedQueue<>();
        }

        @Override
        public void enqueue(Subscription subscription, Event event) {
            // One executor submission per queued task, so runs match tasks one to one; concurrent
            // runs may take tasks in a different order than they were queued.
            queue.offer(new PostingTask(subscription, event));
            executor.execute(this);
        }

        @Override
        public void run() {
            PostingTask task = queue.poll();
            if (task == null) return;
            task.deliver();
        }
    }

    private static class BackgroundPoster implements Poster, Runnable {
        private final BlockingQueue<PostingTask> queue;

        private ExecutorService executor;

        /**
         * Guarded by this object's lock so that at most one worker drains the queue, which makes
         * tasks run one at a time in queue order.
         */
        private volatile boolean running;

        BackgroundPoster(ExecutorService executor) {
            this.executor = executor;
            queue = new LinkedBlockingQueue<>();
        }

        @Override
        public void enqueue(Subscription subscription, Event event) {
            // The task is queued before the lock is taken, so an exiting worker either finds it in
            // its locked re-poll or has already cleared running, letting this call start a new
            // worker.
            queue.offer(new PostingTask(subscription, event));
            synchronized (this) {
                if (!running) {
                    running = true;
                    executor.execute(this);
                }
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Waits up to one second for more work, so a burst reuses the same thread
                    // instead of resubmitting.
                    PostingTask task = queue.poll(1000, TimeUnit.MILLISECONDS);
                    if (task == null) {
                        synchronized (this) {
                            task = queue.poll();
                            if (task == null) {
                                running = false;
                                return;
                            }
                        }
                    }
                    task.deliver();
                }
            } catch (InterruptedException e) {
                // The worker stops; tasks still queued wait until the next enqueue starts a new
                // worker.
                Logger.error(e);
                running = false;
            }
        }
    }

    private static class HandlerPoster extends Handler implements Poster {
        private final Queue<PostingTask> queue;

        /**
         * Prevents a second message from being sent while one is pending or being handled.
         */
        private boolean scheduled;

        HandlerPoster(Looper looper) {
            super(looper);
            queue = new ConcurrentLinkedQueue<>();
        }

        @Override
        public void enqueue(Subscription subscription, Event event) {
            queue.offer(new PostingTask(subscription, event));
            synchronized (this) {
                if (!scheduled) {
                    scheduled = true;
                    sendMessage(obtainMessage());
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            boolean rescheduled = false;
            try {
                long started = SystemClock.uptimeMillis();
                while (true) {
                    PostingTask task = queue.poll();
                    if (task == null) {
                        synchronized (this) {
                            task = queue.poll();
                            if (task == null) {
                                scheduled = false;
                                return;
                            }
                        }
                    }
                    task.deliver();
                    // Yields after 10 ms; e.g. with tasks of 4 ms each, the check after the third
                    // sees 12 ms, posts a fresh message and returns, letting other main-thread
                    // work run before the rest.
                    long delayed = SystemClock.uptimeMillis() - started;
                    if (delayed >= 10) {
                        sendMessage(obtainMessage());
                        rescheduled = true;
                        return;
                    }
                }
            } finally {
                // Leaves scheduled true only when a follow-up message was sent, so enqueue does
                // not send a duplicate.
                scheduled = rescheduled;
            }
        }
    }


    public static class Config {

        /**
         * Shared by every bus built with the default Config; the cached pool creates threads as
         * needed and reuses idle ones.
         */
        private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
        /**
         * 线程池
         */
        ExecutorService executor = DEFAULT_EXECUTOR;
    }

    public interface Subscriber {

        Subscription[] getSubscriptions();
    }
}
