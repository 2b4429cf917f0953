// Stand-in for an HTTP client's parsed URL.
package unnamed;

import java.net.URI;

public final class HttpUrlRef {
    public final URI uri;
    public final String host;

    public HttpUrlRef(String url) {
        this(URI.create(url));
    }

    /** A URL without a host is an illegal argument. */
    public HttpUrlRef(URI uri) {
        if (uri.getHost() == null) {
            throw new IllegalArgumentException("no host: " + uri);
        }
        this.uri = uri;
        this.host = uri.getHost();
    }

    public URI toUri() {
        return uri;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
