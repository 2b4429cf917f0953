// Stand-in for the Kotlin compiler's error type kinds, each with its message format.
package unnamed;

public enum ErrorKind {
    INTERSECTION_OF_ERROR_TYPES("Intersection of error types %s");

    public final String format;

    ErrorKind(String format) {
        this.format = format;
    }
}
