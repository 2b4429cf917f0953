// Stand-in for an HTTP client's response: status code, headers and an optional body.
package unnamed;

public final class HttpResponse {
    public int code;
    public HeaderList headers;
    public ResponseBody body;
}
