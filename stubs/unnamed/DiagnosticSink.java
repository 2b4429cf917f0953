// Stand-in for a library event callback.
package unnamed;

public interface DiagnosticSink {
    void onEvent(EventArgument eventArgument);
}
