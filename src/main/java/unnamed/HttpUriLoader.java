/*
 * handles decides from the URI scheme alone, and buildLoadData passes width, height and options
 * unchanged to the delegate, so sizing and option handling stay with the wrapped loader.
 */
package unnamed;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts `http` and `https` URIs and loads them by handing their string
 * form to the wrapped loader.
 */
public final class HttpUriLoader implements ModelLoader {

    public final ModelLoader delegate;

    public HttpUriLoader(ModelLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean handles(Object model) {
        Uri uri = (Uri) model;
        // The match is exact against lowercase strings; a Uri with no scheme gives null, which the
        // set does not contain.
        return ALLOWED_SCHEMES.contains(uri.getScheme());
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
        Uri uri = (Uri) model;
        return delegate.buildLoadData(new UrlModel(uri.toString()), width, height, options);
    }

    public static final Set ALLOWED_SCHEMES =
        Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("http", "https")));
}
