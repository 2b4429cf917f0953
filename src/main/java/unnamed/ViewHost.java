/*
 * Host for rendering: bind attaches a renderer, create returns a sized cache entry, and resize
 * changes the dimensions.
 */
package unnamed;

public interface ViewHost {
    void reset();

    void release();

    void bind(Renderer renderer, RenderOptions options,
              RenderListener listener, int surfaceToken);

    CacheEntry create(int width, int height, int density);

    void resize(int width, int height);
}
