// Stand-in for a library's lookup of the initializer set for a class.
package unnamed;

public interface InitializerFactory {
    Initializer getInitializer(Class type, InitOptions options);
}
