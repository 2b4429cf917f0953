/*
 * Describes the single compression property of SavableBitmapOptions and reads or writes it by
 * index. The static descriptor registers that property at index 0, with a new instance of this
 * class as its accessor.
 */
package unnamed;

import expo.modules.kotlin.traits.SavableTrait$Companion$SavableBitmapOptions;

public final class SavableBitmapOptionsDescriptor implements PropertyAccessor {
    public static final ClassDescriptor descriptor = new ClassDescriptor(SavableTrait$Companion$SavableBitmapOptions.class, new AccessorSpec[]{new AccessorSpec(20, ModuleArgument.class, FieldAccessLevel.DEFAULT)}, new PropertyDescriptor[]{new PropertyDescriptor("compression", DefaultParams.ACCESSORS, TypeFactory.DEFAULT_TYPE, 0, new SavableBitmapOptionsDescriptor())}, new ConstructorInfo[]{new ConstructorInfo(1), new ConstructorInfo(1), new ConstructorInfo(1), new ConstructorInfo(1), new ConstructorInfo(1)});

    @Override // unnamed.PropertyAccessor
    public final void setProperty(int index, Object target, Object value) {
        // Index 0 is the only property, so any other index is reported and the write is dropped.
        if (index != 0) {
            ErrorReporter.reportUnknownIndex(String.valueOf(index));
            return;
        }
        SavableTrait$Companion$SavableBitmapOptions options = (SavableTrait$Companion$SavableBitmapOptions) target;
        // A null value throws NullPointerException here, before anything is stored.
        value.getClass();
        options.compression = (Integer) value;
    }

    @Override // unnamed.PropertyAccessor
    public final Object getProperty(int index, Object target) {
        if (index != 0) {
            ErrorReporter.reportUnknownIndex(String.valueOf(index));
            return null;
        }
        // A null target fails here with NullPointerException rather than at the cast.
        target.getClass();
        return ((SavableTrait$Companion$SavableBitmapOptions) target).getCompression();
    }
}
