// Stand-in for a React Native event sent to JavaScript.
package unnamed;

public interface JsEvent {
    String getEventName();
}
