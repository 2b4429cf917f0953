// Stand-in for a library's built component.
package unnamed;

public final class ConfigResult implements BuiltConfig {
}
