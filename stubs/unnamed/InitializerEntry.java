// Stand-in for a library's initializer registration: the class it is set for.
package unnamed;

public final class InitializerEntry {
    public Class type;
}
