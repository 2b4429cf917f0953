// Stand-in for the Expo modules core's generated type providers: each gives the full Kotlin type of
// one parameter of the EzSign definition when first needed.
package unnamed;

import expo.modules.ezsign.WriteOptions;
import expo.modules.kotlin.Promise;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KType;

public final class TypeLambdas {
    public static final Function0<KType> playSoundString = () -> KnownTypes.STRING;
    public static final Function0<KType> playSoundDouble = () -> KnownTypes.DOUBLE;
    public static final Function0<KType> setTiltEnabledBoolean = () -> KnownTypes.BOOLEAN;
    public static final Function0<KType> getItemKey = () -> KnownTypes.STRING;
    public static final Function0<KType> setItemKey = () -> KnownTypes.STRING;
    public static final Function0<KType> setItemValue = () -> KnownTypes.NULLABLE_STRING;
    public static final Function0<KType> copyToClipboardText = () -> KnownTypes.STRING;
    public static final Function0<KType> setProductionProfileJson = () -> KnownTypes.NULLABLE_STRING;
    public static final Function0<KType> previewSource = () -> KnownTypes.STRING;
    public static final Function0<KType> previewOptions = () -> KnownTypes.forClass(WriteOptions.class, false, null);
    public static final Function0<KType> prepareSource = () -> KnownTypes.STRING;
    public static final Function0<KType> prepareOptions = () -> KnownTypes.forClass(WriteOptions.class, false, null);
    public static final Function0<KType> startWriteSource = () -> KnownTypes.STRING;
    public static final Function0<KType> startWriteOptions = () -> KnownTypes.forClass(WriteOptions.class, false, null);
    public static final Function0<KType> probeCallback = () -> KnownTypes.forClass(Promise.class, false, null);
}
