package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * "pattern:NAME" sources: test pictures generated straight in four-colour palette indices (0
 * black, 1 white, 2 yellow, 3 red) at the size asked, so they are always exact.
 */
public final class PatternLoader {
    public static final List<String> patterns = Arrays.asList("white", "black", "checker", "stripes", "bars", "border");

    private PatternLoader() {
    }

    public static DitheredImage loadPattern(int width, int height, String source) {
        String name = source.startsWith("pattern:") ? source.substring(8) : source;
        if (!patterns.contains(name)) {
            throw new NfcError("IMAGE_LOAD_FAILED", "Unknown pattern: " + name + " (known: " + String.join(", ", patterns) + ")");
        }
        byte[] data = new byte[width * height];
        boolean landscape = width >= height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Position along the long side, so bars and stripes run the same way in either
                // orientation.
                int along = landscape ? x : y;
                int length = landscape ? width : height;
                int index;
                switch (name) {
                    case "black": index = 0; break;
                    case "checker": index = ((x / 16 + y / 16) & 1) == 0 ? 0 : 1; break;
                    case "stripes": index = (along / 8 & 1) == 0 ? 0 : 1; break;
                    // Four equal bars: black, white, yellow, red.
                    case "bars": index = Math.min(3, along * 4 / length); break;
                    // A 4-pixel red frame on white.
                    case "border": index = x < 4 || y < 4 || x >= width - 4 || y >= height - 4 ? 3 : 1; break;
                    default: index = 1; break;
                }
                data[y * width + x] = (byte) index;
            }
        }
        return new DitheredImage(width, height, data, true);
    }
}
