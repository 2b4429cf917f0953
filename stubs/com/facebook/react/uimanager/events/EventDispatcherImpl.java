// Stand-in for React Native's event dispatcher of a React context: keeps the dispatched events and
// hands each to the listeners.
package com.facebook.react.uimanager.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import unnamed.JsEvent;

public final class EventDispatcherImpl implements EventDispatcher {
    public final List<JsEvent> events = new CopyOnWriteArrayList<>();
    public final List<Consumer<JsEvent>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void dispatchEvent(JsEvent event) {
        events.add(event);
        for (Consumer<JsEvent> listener : listeners) {
            listener.accept(event);
        }
    }
}
