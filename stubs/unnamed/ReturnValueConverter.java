// Stand-in for the Expo modules core's return-value converter.
package unnamed;

public interface ReturnValueConverter {
    ReturnKind getReturnType();

    Object convertToNative(Object object);
}
