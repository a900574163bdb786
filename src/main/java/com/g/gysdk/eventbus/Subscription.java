/*
 * Base class for one event handler: subclasses implement handleEvent and may override onError,
 * while the package-private fields tell EventBus where and how to deliver. PRIORITY_COMPARATOR
 * orders subscriptions ascending by priority and then by creation counter, which is the order
 * EventBus's sets iterate in.
 */
package com.g.gysdk.eventbus;

import com.g.gysdk.util.Logger;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Subscription {

    private static final AtomicLong COUNTER = new AtomicLong();

    public static final Comparator<Subscription> PRIORITY_COMPARATOR = new Comparator<Subscription>() {

        @Override
        public int compare(Subscription o1, Subscription o2) {
            int pCom = comparePriority(o1, o2);
            if (pCom != 0) {
                return pCom;
            }
            // Without this tie-break, two priority-0 subscriptions would compare equal and the set
            // would drop the second; with orders 0 and 1, both stay.
            return Long.compare(o1.order, o2.order);
        }

        private int comparePriority(Subscription o1, Subscription o2) {
            if (o1.priority > o2.priority) {
                return 1;
            } else if (o1.priority < o2.priority) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * 事件分发的线程模式：1 当前线程，2 主线程，3 后台线程，4 异步
     */
    int threadMode = 1;
    /**
     * 是否需要粘性传播
     */
    boolean sticky = false;
    /**
     * 优先级，按值从小到大排序
     */
    int priority = 0;
    /**
     * 订阅的事件key
     */
    Object key;
    /**
     * 创建顺序，同优先级时按此排序，使其不被当作同一订阅
     */
    final long order = COUNTER.getAndIncrement();

    public abstract void handleEvent(Event event); // 处理并消费事件

    public void onError(Throwable e) {
        Logger.error(e);
    }
}
