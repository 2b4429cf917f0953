// Stand-in for the Expo modules core's provider of a converter's return type.
package unnamed;

public interface ReturnTypeProvider {
    ReturnType getReturnType();
}
