// Stand-in for the Expo modules core's Promise: how an async function hands its result back.
package expo.modules.kotlin;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message, Throwable cause);
}
