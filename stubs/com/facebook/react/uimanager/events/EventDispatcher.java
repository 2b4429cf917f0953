// Stand-in for React Native's event dispatcher, which sends view events to JavaScript.
package com.facebook.react.uimanager.events;

import unnamed.JsEvent;

public interface EventDispatcher {
    void dispatchEvent(JsEvent event);
}
