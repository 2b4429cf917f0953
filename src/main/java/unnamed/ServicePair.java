/*
 * Pairs a ServiceHandle with an NfcLink as two final fields, primary and secondary.
 */
package unnamed;

public final class ServicePair {
    public final ServiceHandle primary;
    public final NfcLink secondary;

    public ServicePair(ServiceHandle primary, NfcLink secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
