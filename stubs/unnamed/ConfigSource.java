// Stand-in for a library's source of a built component.
package unnamed;

public interface ConfigSource {
    BuiltConfig build();
}
