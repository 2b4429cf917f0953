// Stand-in for an HTTP client's URL builder: resolves a link against a base URL.
package unnamed;

import java.net.URI;

public final class UrlBuilder {
    private URI uri;

    /** An unparseable link is an illegal argument. */
    public void parse(HttpUrlRef base, String link) {
        uri = base.toUri().resolve(link);
    }

    public HttpUrlRef toUrl() {
        return new HttpUrlRef(uri);
    }
}
