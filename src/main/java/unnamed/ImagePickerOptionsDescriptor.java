/*
 * Gives index-based read and write access to the options of an ImagePickerOptions object. A static
 * ClassDescriptor lists fifteen properties, each with a name, a type descriptor and an index from
 * 0 to 14, and all of them point back to one shared instance of this class. A caller holding a
 * PropertyDescriptor passes its index to setProperty or getProperty. Each method switches on that
 * index to call the matching setter or getter, or to use a public field. Each index must mean the
 * same property in the descriptor table and in both switches.
 */
package unnamed;

import java.util.Objects;

import expo.modules.imagepicker.CameraType;
import expo.modules.imagepicker.CropShape;
import expo.modules.imagepicker.DefaultTab;
import expo.modules.imagepicker.ImagePickerOptions;
import expo.modules.imagepicker.JSMediaTypes;
import expo.modules.imagepicker.MediaTypes;
import expo.modules.kotlin.records.Field;

import kotlin.Pair;

public final class ImagePickerOptionsDescriptor implements PropertyAccessor {

    /**
     * Assigned once in the static initializer, which lists the properties by index.
     */
    public static final ClassDescriptor DESCRIPTOR;

    /**
     * Casts the boxed value to the property's declared type, so a mismatch such as an Integer
     * passed for quality (index 2) throws ClassCastException. Example: setProperty(2, options,
     * 0.8) ends in setQuality(0.8).
     */
    @Override
    public void setProperty(int propertyIndex, Object instance, Object value) {
        ImagePickerOptions typedInstance = (ImagePickerOptions) instance;
        switch (propertyIndex) {
            case 0:
                // Calling getClass on the value throws NullPointerException for null. Every case
                // except aspect does this, so those properties reject null before the cast.
                value.getClass();
                typedInstance.setAllowsEditing(((Boolean) value).booleanValue());
                break;
            case 1:
                value.getClass();
                typedInstance.setAllowsMultipleSelection(((Boolean) value).booleanValue());
                break;
            case 2:
                value.getClass();
                typedInstance.setQuality(((Double) value).doubleValue());
                break;
            case 3:
                value.getClass();
                typedInstance.setSelectionLimit(((Integer) value).intValue());
                break;
            case 4:
                value.getClass();
                typedInstance.setBase64(((Boolean) value).booleanValue());
                break;
            case 5:
                value.getClass();
                typedInstance.setExif(((Boolean) value).booleanValue());
                break;
            case 6:
                value.getClass();
                typedInstance.setMediaTypes((JSMediaTypes[]) value);
                break;
            case 7:
                value.getClass();
                typedInstance.setVideoMaxDuration(((Integer) value).intValue());
                break;
            case 8:
                // There is no null check here, so aspect can be set to null. Its descriptor entry
                // is also the only one whose type is built with true as the second argument.
                typedInstance.setAspect((Pair<Integer, Integer>) value);
                break;
            case 9:
                value.getClass();
                typedInstance.setShape((CropShape) value);
                break;
            case 10:
                value.getClass();
                typedInstance.setCameraType((CameraType) value);
                break;
            case 11:
                value.getClass();
                // orderedSelection, defaultTab and legacy are written straight to public fields
                // instead of through setters, yet are read back through getters.
                typedInstance.orderedSelection = ((Boolean) value).booleanValue();
                break;
            case 12:
                value.getClass();
                typedInstance.defaultTab = (DefaultTab) value;
                break;
            case 13:
                value.getClass();
                typedInstance.legacy = ((Boolean) value).booleanValue();
                break;
            case 14:
                // nativeMediaTypes can be read but not written. Its descriptor uses
                // AccessorSpecs.DEFAULT instead of a Field spec.
                throw new UnsupportedOperationException("Property 'nativeMediaTypes' does not have a backing field and cannot be set.");
            default:
                // Any index outside 0 to 14 is reported through Failures.fail. If that call
                // returns, nothing is set.
                Failures.fail(String.valueOf(propertyIndex));
        }
    }

    /**
     * Returns primitive properties boxed through valueOf, and returns object-typed properties as
     * stored.
     */
    @Override
    public Object getProperty(int i, Object obj) {
        ImagePickerOptions imagePickerOptions = (ImagePickerOptions) obj;
        switch (i) {
            case 0:
                // Checks the instance for null before reading; each case repeats this check.
                Objects.requireNonNull(obj);
                return Boolean.valueOf(imagePickerOptions.getAllowsEditing());
            case 1:
                Objects.requireNonNull(obj);
                return Boolean.valueOf(imagePickerOptions.getAllowsMultipleSelection());
            case 2:
                Objects.requireNonNull(obj);
                return Double.valueOf(imagePickerOptions.getQuality());
            case 3:
                Objects.requireNonNull(obj);
                return Integer.valueOf(imagePickerOptions.getSelectionLimit());
            case 4:
                Objects.requireNonNull(obj);
                return Boolean.valueOf(imagePickerOptions.getBase64());
            case 5:
                Objects.requireNonNull(obj);
                return Boolean.valueOf(imagePickerOptions.getExif());
            case 6:
                Objects.requireNonNull(obj);
                return imagePickerOptions.getMediaTypes();
            case 7:
                Objects.requireNonNull(obj);
                return Integer.valueOf(imagePickerOptions.getVideoMaxDuration());
            case 8:
                Objects.requireNonNull(obj);
                return imagePickerOptions.getAspect();
            case 9:
                Objects.requireNonNull(obj);
                return imagePickerOptions.getShape();
            case 10:
                Objects.requireNonNull(obj);
                return imagePickerOptions.getCameraType();
            case 11:
                Objects.requireNonNull(obj);
                return Boolean.valueOf(imagePickerOptions.getOrderedSelection());
            case 12:
                Objects.requireNonNull(obj);
                return imagePickerOptions.getDefaultTab();
            case 13:
                Objects.requireNonNull(obj);
                return Boolean.valueOf(imagePickerOptions.getLegacy());
            case 14:
                Objects.requireNonNull(obj);
                // This is the only read-only property. Reading it works even though setProperty
                // rejects index 14.
                return imagePickerOptions.getNativeMediaTypes();
            default:
                Failures.fail(String.valueOf(i));
                // Reached only if Failures.fail returns normally.
                return null;
        }
    }

    static {
        // One stateless instance serves as the accessor for every property, since each call
        // carries the index and the target object.
        ImagePickerOptionsDescriptor imagePickerOptionsDescriptor = new ImagePickerOptionsDescriptor();
        // The class-level spec is tagged with ModuleArgument, and each settable property's spec is
        // tagged with Field. Primitive types use TypeFactory constants, while mediaTypes (an array
        // of JSMediaTypes) and aspect (a Pair of two ints) are built with
        // TypeFactory.parameterized. The index argument of each entry must match its case in both
        // switches. Two ConstructorInfo(1) entries follow.
        DESCRIPTOR = new ClassDescriptor(ImagePickerOptions.class, new AccessorSpec[]{new AccessorSpec(20, ModuleArgument.class, FieldAccessLevel.DEFAULT)}, new PropertyDescriptor[]{new PropertyDescriptor("allowsEditing", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.BOOLEAN, 0, imagePickerOptionsDescriptor), new PropertyDescriptor("allowsMultipleSelection", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.BOOLEAN, 1, imagePickerOptionsDescriptor), new PropertyDescriptor("quality", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.DOUBLE, 2, imagePickerOptionsDescriptor), new PropertyDescriptor("selectionLimit", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.INT, 3, imagePickerOptionsDescriptor), new PropertyDescriptor("base64", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.BOOLEAN, 4, imagePickerOptionsDescriptor), new PropertyDescriptor("exif", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.BOOLEAN, 5, imagePickerOptionsDescriptor), new PropertyDescriptor("mediaTypes", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.parameterized(Object[].class, false, ArrayHelpers.asList(new TypeArgument[]{TypeFactory.simple(JSMediaTypes.class, false, null)})), 6, imagePickerOptionsDescriptor), new PropertyDescriptor("videoMaxDuration", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.INT, 7, imagePickerOptionsDescriptor), new PropertyDescriptor("aspect", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.parameterized(Pair.class, true, ArrayHelpers.asList(new TypeArgument[]{TypeFactory.INT, TypeFactory.INT})), 8, imagePickerOptionsDescriptor), new PropertyDescriptor("shape", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.simple(CropShape.class, false, null), 9, imagePickerOptionsDescriptor), new PropertyDescriptor("cameraType", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.simple(CameraType.class, false, null), 10, imagePickerOptionsDescriptor), new PropertyDescriptor("orderedSelection", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.BOOLEAN, 11, imagePickerOptionsDescriptor), new PropertyDescriptor("defaultTab", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.simple(DefaultTab.class, false, null), 12, imagePickerOptionsDescriptor), new PropertyDescriptor("legacy", new AccessorSpec[]{new AccessorSpec(20, Field.class, FieldAccessLevel.DEFAULT)}, TypeFactory.BOOLEAN, 13, imagePickerOptionsDescriptor), new PropertyDescriptor("nativeMediaTypes", AccessorSpecs.DEFAULT, TypeFactory.simple(MediaTypes.class, false, null), 14, imagePickerOptionsDescriptor)}, new ConstructorInfo[]{new ConstructorInfo(1), new ConstructorInfo(1)});
    }

}
