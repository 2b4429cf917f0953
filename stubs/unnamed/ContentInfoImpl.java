// Stand-in for a support library's content info (API 25+); nothing here reads its parts back.
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;

public final class ContentInfoImpl {
    public ContentInfoImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
    }
}
