/*
 * Holds module data as a lazy value built from the given container through an IndexedSupplier. The
 * static delegates array describes the moduleData property, including its getter signature.
 */
package unnamed;

public abstract class ModuleDataHolder {
    public final LazyValue moduleData;

    public static final ReflectedProperty[] delegates = {
        ReflectionSupport.factory.property(new PropertyReferenceInfo(ModuleDataHolder.class, "moduleData", "getModuleData()Lorg/jetbrains/kotlin/descriptors/runtime/components/RuntimeModuleData;", 0))
    };

    public ModuleDataHolder(ModuleDataSource container) {
        this.moduleData = LazyValues.create(null, new IndexedSupplier(20, container));
    }
}
