// Stand-in for React Native's view event: the surface and the view it comes from.
package com.facebook.react.uimanager.events;

import unnamed.JsEvent;

public abstract class Event implements JsEvent {
    public final int surfaceId;
    public final int viewTag;

    protected Event(int surfaceId, int viewTag) {
        this.surfaceId = surfaceId;
        this.viewTag = viewTag;
    }
}
