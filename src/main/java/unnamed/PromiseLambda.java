package unnamed;

import expo.modules.ezsign.WriteOptions;
import expo.modules.kotlin.Promise;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Body of an async bridge function that settles the host's promise itself, chosen by
 * functionKind: 0 probe, 1 startWrite. The host passes the converted arguments and the promise.
 */
public final class PromiseLambda implements Function2<Object[], Promise, Unit> {
    public final int functionKind;
    public final NfcTagModule module;

    public PromiseLambda(NfcTagModule module, int functionKind) {
        this.functionKind = functionKind;
        this.module = module;
    }

    @Override
    public final Unit invoke(Object[] args, Promise promise) {
        if (this.functionKind == 0) {
            // A probe carries an empty payload and default options.
            NfcTagModule.performWrite(this.module, OperationType.PROBE, "", new WriteOptions(), promise);
        } else {
            NfcTagModule.performWrite(this.module, OperationType.WRITE, (String) args[0], (WriteOptions) args[1], promise);
        }
        return Unit.INSTANCE;
    }
}
