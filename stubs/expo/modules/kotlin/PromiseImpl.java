// Stand-in for the Expo modules core's PromiseImpl: the promise the host gives a function body.
package expo.modules.kotlin;

import unnamed.ResultConverters;

/**
 * Settles the caller's promise once; later calls are ignored. A resolved value is converted to
 * its script form (Unit to null, records to maps).
 */
public final class PromiseImpl implements Promise {
    private final Promise target;
    private boolean settled;

    public PromiseImpl(Promise target) {
        this.target = target;
    }

    private synchronized boolean settle() {
        if (settled) {
            return false;
        }
        settled = true;
        return true;
    }

    @Override
    public void resolve(Object value) {
        if (settle()) {
            target.resolve(ResultConverters.toJs(value));
        }
    }

    @Override
    public void reject(String code, String message, Throwable cause) {
        if (settle()) {
            target.reject(code, message, cause);
        }
    }
}
