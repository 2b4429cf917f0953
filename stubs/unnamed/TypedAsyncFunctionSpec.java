// Stand-in for the Expo modules core's async functions whose body returns a primitive or a string.
package unnamed;

import kotlin.Function;

public final class TypedAsyncFunctionSpec extends AsyncFunctionSpec {
    /** 0 Boolean, 1 Double, 2 Float, 3 Int, 4 String. */
    public final int resultKind;

    public TypedAsyncFunctionSpec(String name, ArgumentType[] args, Function body, int resultKind) {
        super(name, args, body, 1);
        this.resultKind = resultKind;
    }

    @Override
    protected Object result(Object value) {
        switch (resultKind) {
            case 0:
                return (Boolean) value;
            case 1:
                return ((Number) value).doubleValue();
            case 2:
                return ((Number) value).floatValue();
            case 3:
                return ((Number) value).intValue();
            default:
                return (String) value;
        }
    }
}
