// Stand-in for Glide's encoder options.
package unnamed;

public interface EncodeOptions {
}
