// Stand-in for React Native's event dispatcher of a React context: keeps the dispatched events.
package com.facebook.react.uimanager.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.JsEvent;

public final class EventDispatcherImpl implements EventDispatcher {
    public final List<JsEvent> events = new CopyOnWriteArrayList<>();

    @Override
    public void dispatchEvent(JsEvent event) {
        events.add(event);
    }
}
