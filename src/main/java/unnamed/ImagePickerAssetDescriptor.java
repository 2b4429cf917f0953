/*
 * Describes the twelve record properties of an image picker asset and reads or writes them by
 * position. The static block builds one PropertyDescriptor per property, each marked with the
 * Field annotation and given an index from 0 to 11 and this accessor. setProperty and getProperty
 * switch on that same index, so the array order, the index numbers and the switch branches must
 * stay aligned. An index outside 0 to 11 is passed to ErrorReporter.report.
 */
package unnamed;

import android.os.Bundle;

import expo.modules.imagepicker.ImagePickerAsset;
import expo.modules.imagepicker.MediaType;
import expo.modules.kotlin.records.Field;

import kotlin.jvm.internal.Intrinsics;

/** Field metadata and index-based accessors for {@link ImagePickerAsset}. */
public final class ImagePickerAssetDescriptor implements PropertyAccessor {
  /**
   * Built once in the static block; it ties the asset class to its class annotations, its property
   * list and its constructors.
   */
  public static final ClassDescriptor descriptor;

  static {
    // This single accessor instance is shared by every property descriptor below.
    ImagePickerAssetDescriptor imagepickerassetdescriptor = new ImagePickerAssetDescriptor();
    ConstructorInfo[] constructorinfoArr = DefaultParams.CONSTRUCTORS;
    AnnotationArguments noArguments = AnnotationArguments.EMPTY;
    // The record class is marked with RecordMarker, and no annotation here takes arguments.
    AnnotationInfo[] classAnnotations = {new AnnotationInfo(20, RecordMarker.class, noArguments)};
    // Each descriptor's index must match its branch in setProperty and getProperty; for example
    // "width" has index 3, so setProperty(3, asset, 640) assigns 640 to asset.width.
    PropertyDescriptor[] propertyDescriptorArr = {
        new PropertyDescriptor("assetId", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.STRING, 0, imagepickerassetdescriptor),
        new PropertyDescriptor("type", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.create(MediaType.class, true, null), 1, imagepickerassetdescriptor),
        new PropertyDescriptor("uri", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.NON_NULL_STRING, 2, imagepickerassetdescriptor),
        new PropertyDescriptor("width", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.INTEGER, 3, imagepickerassetdescriptor),
        new PropertyDescriptor("height", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.INTEGER, 4, imagepickerassetdescriptor),
        new PropertyDescriptor("fileName", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.STRING, 5, imagepickerassetdescriptor),
        new PropertyDescriptor("fileSize", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.LONG, 6, imagepickerassetdescriptor),
        new PropertyDescriptor("mimeType", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.STRING, 7, imagepickerassetdescriptor),
        new PropertyDescriptor("base64", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.STRING, 8, imagepickerassetdescriptor),
        new PropertyDescriptor("exif", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.create(Bundle.class, true, null), 9, imagepickerassetdescriptor),
        new PropertyDescriptor("duration", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.NUMBER, 10, imagepickerassetdescriptor),
        new PropertyDescriptor("rotation", new AnnotationInfo[] {new AnnotationInfo(20, Field.class, noArguments)}, TypeFactory.NUMBER, 11, imagepickerassetdescriptor)
    };
    descriptor = new ClassDescriptor(ImagePickerAsset.class, classAnnotations, propertyDescriptorArr, constructorinfoArr);
  }

  /**
   * obj is the asset and obj2 the new value; each branch casts obj2 to the type of its field, so a
   * value of the wrong type fails with ClassCastException.
   */
  @Override
  public final void setProperty(int i, Object obj, Object obj2)
  {
    if (i == 0) {
      ((ImagePickerAsset) obj).assetId = (String)obj2;
      return;
    } else if (i == 1) {
      ((ImagePickerAsset) obj).type = (MediaType)obj2;
      return;
    } else if (i == 2) {
      // Only uri, width and height reject null through checkNotNull; the other branches accept a
      // null value.
      Intrinsics.checkNotNull(obj2);
      ((ImagePickerAsset) obj).uri = (String)obj2;
      return;
    } else if (i == 3) {
      Intrinsics.checkNotNull(obj2);
      ((ImagePickerAsset) obj).width = (Integer)obj2;
      return;
    } else if (i == 4) {
      Intrinsics.checkNotNull(obj2);
      ((ImagePickerAsset) obj).height = (Integer)obj2;
      return;
    } else if (i == 5) {
      ((ImagePickerAsset) obj).fileName = (String)obj2;
      return;
    } else if (i == 6) {
      ((ImagePickerAsset) obj).fileSize = (Long)obj2;
      return;
    } else if (i == 7) {
      ((ImagePickerAsset) obj).mimeType = (String)obj2;
      return;
    } else if (i == 8) {
      ((ImagePickerAsset) obj).base64 = (String)obj2;
      return;
    } else if (i == 9) {
      ((ImagePickerAsset) obj).exif = (Bundle)obj2;
      return;
    } else if (i == 10) {
      ((ImagePickerAsset) obj).duration = (Integer)obj2;
      return;
    } else if (i == 11) {
      ((ImagePickerAsset) obj).rotation = (Integer)obj2;
      return;
    }
    // For an unknown index the value is not assigned, and the index is reported as text.
    ErrorReporter.report(String.valueOf(i));
    return;
  }

  /**
   * Each branch first checks that the asset is non-null and then returns the property through its
   * getter.
   */
  @Override
  public final Object getProperty(int i, Object obj)
  {
    if (i == 0) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getAssetId();
    } else if (i == 1) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getType();
    } else if (i == 2) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getUri();
    } else if (i == 3) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getWidth();
    } else if (i == 4) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getHeight();
    } else if (i == 5) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getFileName();
    } else if (i == 6) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getFileSize();
    } else if (i == 7) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getMimeType();
    } else if (i == 8) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getBase64();
    } else if (i == 9) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getExif();
    } else if (i == 10) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getDuration();
    } else if (i == 11) {
      Intrinsics.checkNotNull(obj, "null cannot be cast to non-null type expo.modules.imagepicker.ImagePickerAsset");
      return ((ImagePickerAsset) obj).getRotation();
    }
    // An unknown index is reported, and null is returned if reporting returns.
    ErrorReporter.report(String.valueOf(i));
    return null;
  }
}
