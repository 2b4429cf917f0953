// Stand-in for a library's value converter: turns a value into its script-side form.
package unnamed;

public interface ValueConverter {
    Object convertValue(Object value);
}
