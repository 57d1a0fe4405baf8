/*
 * Stand-in for the repackaged EventBus 2.x the app imports as com.ypy.eventbus (no registry serves
 * that package). It hands every call on to de.greenrobot.event.EventBus 2.4.0, which has the same
 * onEvent / onEventMainThread subscriber convention. Written for this project.
 */
package com.ypy.eventbus;

/**
 * The app-wide bus. Subscribers declare public methods named onEvent, onEventMainThread,
 * onEventBackgroundThread or onEventAsync with one parameter, the event type.
 */
public class EventBus {

    private static volatile EventBus sDefault;

    private final de.greenrobot.event.EventBus mBus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        mBus = bus;
    }

    /** The one bus, backed by de.greenrobot.event.EventBus.getDefault(). */
    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) {
                    sDefault = new EventBus(de.greenrobot.event.EventBus.getDefault());
                }
            }
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
