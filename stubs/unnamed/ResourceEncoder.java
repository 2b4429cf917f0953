// Stand-in for Glide's resource encoder, writing data to a file.
package unnamed;

import java.io.File;

public interface ResourceEncoder {
    boolean encode(Object data, File file, EncodeOptions options);

    int getEncodeStrategy(EncodeOptions options);
}
