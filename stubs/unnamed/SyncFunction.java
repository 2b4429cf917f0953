// Stand-in for the Expo modules core's sync function: runs on the caller's thread and returns its
// converted result.
package unnamed;

import kotlin.jvm.functions.Function1;

public final class SyncFunction extends FunctionSpec {
    public final ReturnType returnType;

    /** The body takes the converted arguments as one Object[]. */
    public SyncFunction(String name, ArgumentType[] args, ReturnType returnType, Function1 body) {
        super(name, args, body);
        this.returnType = returnType;
    }

    public Object call(Object[] raw) {
        return returnType.convert(((Function1) body).invoke(convertArgs(raw)));
    }
}
