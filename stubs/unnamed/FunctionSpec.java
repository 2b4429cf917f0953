// Stand-in for the Expo modules core's function component: a named function of a module definition,
// its argument types, its body and the queue it runs on.
package unnamed;

import expo.modules.kotlin.functions.Queue;

import kotlin.Function;

public abstract class FunctionSpec {
    public final String name;
    public final ArgumentType[] args;
    public final Function body;
    public Queue queue = Queue.DEFAULT;

    protected FunctionSpec(String name, ArgumentType[] args, Function body) {
        this.name = name;
        this.args = args;
        this.body = body;
    }

    /** Converts the script arguments to the declared types; a missing trailing argument is null. */
    public Object[] convertArgs(Object[] raw) {
        if (raw.length > args.length) {
            throw new ArgumentCastException(name + " takes " + args.length + " arguments, got " + raw.length, null);
        }
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            try {
                converted[i] = args[i].convert(i < raw.length ? raw[i] : null);
            } catch (RuntimeException e) {
                throw new ArgumentCastException("Argument " + i + " of " + name + ": " + e.getMessage(), e);
            }
        }
        return converted;
    }

    /** The code a failed call reports: the error's own code field, else ERR_UNEXPECTED. */
    public static String codeOf(Throwable error) {
        try {
            Object code = error.getClass().getField("code").get(error);
            if (code instanceof String) {
                return (String) code;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return "ERR_UNEXPECTED";
    }

    public static final class ArgumentCastException extends IllegalArgumentException {
        public final String code = "ERR_ARGUMENT_CAST";

        public ArgumentCastException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
