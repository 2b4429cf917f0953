// Stand-in for React Native's progress bar style lookup: a style name to its theme attribute.
package unnamed;

public final class StyleResolver {
    public static int resolve(String style) {
        if (style == null) {
            // A null style gives the default progress bar style here, unlike React Native, which
            // throws for a null style.
            return android.R.attr.progressBarStyle;
        }
        switch (style) {
            case "Horizontal":
                return android.R.attr.progressBarStyleHorizontal;
            case "Small":
                return android.R.attr.progressBarStyleSmall;
            case "Large":
                return android.R.attr.progressBarStyleLarge;
            case "Inverse":
                return android.R.attr.progressBarStyleInverse;
            case "SmallInverse":
                return android.R.attr.progressBarStyleSmallInverse;
            case "LargeInverse":
                return android.R.attr.progressBarStyleLargeInverse;
            case "Normal":
                return android.R.attr.progressBarStyle;
            default:
                throw new IllegalArgumentException("Unknown ProgressBar style: " + style);
        }
    }
}
