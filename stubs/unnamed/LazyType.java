// Stand-in for the Expo modules core's lazy Kotlin type: the classifier now, the full type (with
// its nullability) from the provider on first use.
package unnamed;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public final class LazyType {
    public final KClass<?> classifier;
    private final Function0<KType> provider;
    private volatile KType kType;

    public LazyType(KClass<?> classifier, Function0<KType> provider) {
        this.classifier = classifier;
        this.provider = provider;
    }

    public KType kType() {
        KType type = kType;
        if (type == null) {
            type = provider.invoke();
            kType = type;
        }
        return type;
    }

    public boolean isNullable() {
        return kType().isMarkedNullable();
    }

    /** The boxed class of the type (Double for kotlin.Double). */
    public Class<?> javaClass() {
        return JvmClassMappingKt.getJavaObjectType(classifier);
    }
}
