// Stand-in for React Native's inspector listener of one network request.
package com.facebook.react.devsupport.inspector;

import java.util.Map;

public interface InspectorNetworkRequestListener {
    void onHeaders(int status, Map<String, String> headers);

    void onData(String data);

    void onError(String message);

    void onCompletion();
}
