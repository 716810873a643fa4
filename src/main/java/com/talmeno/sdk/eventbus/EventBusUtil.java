/*
 * Static wrappers around the default greenrobot EventBus; register checks isRegistered before
 * registering, while unregister and sendEvent pass straight through.
 */
package com.talmeno.sdk.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * 默认 EventBus 的封装，重复注册不报错
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        // No registration check here, unlike register.
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
