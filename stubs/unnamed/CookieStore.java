// Stand-in for an HTTP client's cookie jar.
package unnamed;

import java.util.List;

public interface CookieStore {
    List loadCookies(HttpUrlRef url);

    void saveCookies(HttpUrlRef url, List cookies);
}
