// Stand-in for an HTTP client's headers: names and values in order.
package unnamed;

public final class HeaderList {
    public String[] namesAndValues;

    public int size() {
        return namesAndValues.length / 2;
    }

    public String nameAt(int index) {
        return namesAndValues[index * 2];
    }

    /** The last value of the header, matched case-insensitively, or null. */
    public String headerValue(String name) {
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }
}
