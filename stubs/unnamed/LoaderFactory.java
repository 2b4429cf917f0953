// Stand-in for a library's loader factory.
package unnamed;

public interface LoaderFactory {
    Loader createLoader(LoaderRegistry registry);
}
