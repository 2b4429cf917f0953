/*
 * Describes the ImagePickerOptions record to the Expo modules type system and gives indexed access
 * to its properties. The static initializer builds one ClassDefinition that lists fifteen named
 * properties, each with a type descriptor and an index from 0 to 14. Each property also receives
 * the same provider instance, so reads and writes come back into getPropertyValue and
 * setPropertyValue with that index. Both switches must keep the same index order as the
 * definition. Changing a position in one place without the others would send a value to the wrong
 * accessor.
 */
package unnamed;

import expo.modules.imagepicker.CameraType;
import expo.modules.imagepicker.CropShape;
import expo.modules.imagepicker.DefaultTab;
import expo.modules.imagepicker.ImagePickerOptions;
import expo.modules.imagepicker.JSMediaTypes;
import expo.modules.imagepicker.MediaTypes;
import expo.modules.kotlin.records.Field;

import kotlin.Pair;

public final class ImagePickerOptionsDefinition implements PropertyDefinitionProvider {
    /**
     * Built once when the class loads and shared by every caller.
     */
    public static final ClassDefinition definition;

    static {
        // The only instance this class creates. Every PropertyDefinition holds it as its accessor.
        ImagePickerOptionsDefinition provider = new ImagePickerOptionsDefinition();
        // The fourth argument of each PropertyDefinition is the index that the switches below
        // dispatch on; for example, "selectionLimit" is 3 with an INT type. mediaTypes is
        // described as an array of JSMediaTypes, and aspect as a Pair of two INTs.
        // nativeMediaTypes is the only entry built with NO_ARGUMENTS instead of a Field argument.
        definition = new ClassDefinition(ImagePickerOptions.class, new ArgumentDefinition[]{new ArgumentDefinition(20, ImagePickerOptionsTypeMarker.class, FieldMarker.INSTANCE)}, new PropertyDefinition[]{new PropertyDefinition("allowsEditing", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.BOOLEAN, 0, provider), new PropertyDefinition("allowsMultipleSelection", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.BOOLEAN, 1, provider), new PropertyDefinition("quality", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.DOUBLE, 2, provider), new PropertyDefinition("selectionLimit", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.INT, 3, provider), new PropertyDefinition("base64", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.BOOLEAN, 4, provider), new PropertyDefinition("exif", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.BOOLEAN, 5, provider), new PropertyDefinition("mediaTypes", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.genericType(Object[].class, false, CollectionUtils.listOf(new TypeArgumentDefinition[]{TypeFactory.classType(JSMediaTypes.class, false, null)})), 6, provider), new PropertyDefinition("videoMaxDuration", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.INT, 7, provider), new PropertyDefinition("aspect", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.genericType(Pair.class, true, CollectionUtils.listOf(new TypeArgumentDefinition[]{TypeFactory.INT, TypeFactory.INT})), 8, provider), new PropertyDefinition("shape", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.classType(CropShape.class, false, null), 9, provider), new PropertyDefinition("cameraType", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.classType(CameraType.class, false, null), 10, provider), new PropertyDefinition("orderedSelection", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.BOOLEAN, 11, provider), new PropertyDefinition("defaultTab", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.classType(DefaultTab.class, false, null), 12, provider), new PropertyDefinition("legacy", new ArgumentDefinition[]{new ArgumentDefinition(20, Field.class, FieldMarker.INSTANCE)}, TypeFactory.BOOLEAN, 13, provider), new PropertyDefinition("nativeMediaTypes", DefinitionDefaults.NO_ARGUMENTS, TypeFactory.classType(MediaTypes.class, false, null), 14, provider)}, new ConstructorDefinition[]{new ConstructorDefinition(1), new ConstructorDefinition(1)});
    }

    @Override
    public final void setPropertyValue(int i, Object target, Object value) {
        // Each case casts the incoming value to the boxed type named in the definition, so a value
        // of another type raises ClassCastException. Tracing one call: index 2 with a Double
        // reaches setQuality.
        switch (i) {
            // Cases 0 to 10 go through the record's setters.
            case 0:
                ((ImagePickerOptions) target).setAllowsEditing((Boolean) value);
                return;
            case 1:
                ((ImagePickerOptions) target).setAllowsMultipleSelection((Boolean) value);
                return;
            case 2:
                ((ImagePickerOptions) target).setQuality((Double) value);
                return;
            case 3:
                ((ImagePickerOptions) target).setSelectionLimit((Integer) value);
                return;
            case 4:
                ((ImagePickerOptions) target).setBase64((Boolean) value);
                return;
            case 5:
                ((ImagePickerOptions) target).setExif((Boolean) value);
                return;
            case 6:
                ((ImagePickerOptions) target).setMediaTypes((JSMediaTypes[]) value);
                return;
            case 7:
                ((ImagePickerOptions) target).setVideoMaxDuration((Integer) value);
                return;
            case 8:
                ((ImagePickerOptions) target).setAspect((Pair) value);
                return;
            case 9:
                ((ImagePickerOptions) target).setShape((CropShape) value);
                return;
            case 10:
                ((ImagePickerOptions) target).setCameraType((CameraType) value);
                return;
            // Cases 11 to 13 assign the public fields directly instead of calling setters.
            case 11:
                ((ImagePickerOptions) target).orderedSelection = (Boolean) value;
                return;
            case 12:
                ((ImagePickerOptions) target).defaultTab = (DefaultTab) value;
                return;
            case 13:
                ((ImagePickerOptions) target).legacy = (Boolean) value;
                return;
            // nativeMediaTypes is readable but has no backing field, so any attempt to write it
            // throws.
            case 14:
                throw new UnsupportedOperationException("Property 'nativeMediaTypes' does not have a backing field and cannot be set.");
            // An index outside 0 to 14 is reported through Errors.invalidIndex with the index as
            // text, and nothing is written.
            default:
                Errors.invalidIndex(String.valueOf(i));
                return;
        }
    }

    @Override
    public final Object getPropertyValue(int i, Object target) {
        // Mirrors the setter's index order. Each case returns the getter's result as an Object, so
        // primitive results come back boxed.
        switch (i) {
            case 0:
                return ((ImagePickerOptions) target).getAllowsEditing();
            case 1:
                return ((ImagePickerOptions) target).getAllowsMultipleSelection();
            case 2:
                return ((ImagePickerOptions) target).getQuality();
            case 3:
                return ((ImagePickerOptions) target).getSelectionLimit();
            case 4:
                return ((ImagePickerOptions) target).getBase64();
            case 5:
                return ((ImagePickerOptions) target).getExif();
            case 6:
                return ((ImagePickerOptions) target).getMediaTypes();
            case 7:
                return ((ImagePickerOptions) target).getVideoMaxDuration();
            case 8:
                return ((ImagePickerOptions) target).getAspect();
            case 9:
                return ((ImagePickerOptions) target).getShape();
            case 10:
                return ((ImagePickerOptions) target).getCameraType();
            case 11:
                return ((ImagePickerOptions) target).getOrderedSelection();
            case 12:
                return ((ImagePickerOptions) target).getDefaultTab();
            case 13:
                return ((ImagePickerOptions) target).getLegacy();
            // Unlike the setter, this index is served, so nativeMediaTypes is read-only through
            // this provider.
            case 14:
                return ((ImagePickerOptions) target).getNativeMediaTypes();
            // An unknown index is reported, and null is returned if the report does not throw.
            default:
                Errors.invalidIndex(String.valueOf(i));
                return null;
        }
    }
}
