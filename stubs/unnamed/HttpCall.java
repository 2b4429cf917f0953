// Stand-in for an HTTP client's call.
package unnamed;

public final class HttpCall {
    public volatile boolean canceled;
}
