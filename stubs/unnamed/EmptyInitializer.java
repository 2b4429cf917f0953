// Stand-in for a library's initializer that sets nothing up.
package unnamed;

public final class EmptyInitializer implements Initializer {
}
