/*
 * Supplies the callbacks behind the crop screen's menu, with one instance per behaviour chosen by
 * caseIndex. Each instance reads its state from the ExpoCropImageActivity it was built with. Three
 * branches restyle a MenuItem's icon in place and one closes the activity. Every branch returns
 * Unit.INSTANCE so the object can serve as a Kotlin Function1.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;

import expo.modules.imagepicker.ExpoCropImageActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Menu callback for the crop screen. caseIndex 0 tints the icon with the configured icon colour, 1
 * and 3 tint it with activity.primaryColor, and 2 cancels the screen.
 */
public final class CropMenuItemHandler implements Function1 {
    public final int caseIndex;
    public final ExpoCropImageActivity activity;

    public CropMenuItemHandler(final ExpoCropImageActivity activity, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }


    @Override
    public final Object invoke(final Object object) {
        final int caseIndex = this.caseIndex;
        final ExpoCropImageActivity activity = this.activity;
        switch (caseIndex) {
            case 0:
                final MenuItem menuItem = (MenuItem) object;
                // cropImageOptions must be set on the activity before this branch runs. If it is
                // unset, the Intrinsics call throws UninitializedPropertyAccessException, so the
                // throw null after it is never reached.
                CropOptions cropOptions = activity.cropImageOptions;
                if (cropOptions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cropImageOptions");
                    throw null;
                }
                final int iconColor = cropOptions.iconColor;
                final Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    // mutate() gives this icon its own drawable state, so the colour filter does
                    // not spread to other drawables loaded from the same resource.
                    final Drawable mutate = icon.mutate();
                    if (mutate != null) {
                        // If building the filter or setting the icon fails, the failure is only
                        // logged and the item keeps its old icon, so the menu still shows.
                        try {
                            mutate.setColorFilter(ColorUtils.createColorFilter(iconColor));
                            menuItem.setIcon(mutate);
                        } catch (final Exception ex) {
                            Log.w("ExpoCropImage", "Failed to update menu item icon color", ex);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
                final MenuItem menuItem2 = (MenuItem) object;
                final int primary = activity.primaryColor;
                final Drawable icon2 = menuItem2.getIcon();
                if (icon2 != null) {
                    final Drawable mutate2 = icon2.mutate();
                    if (mutate2 != null) {
                        // Unlike case 0, this branch has no try/catch, so any exception from
                        // setTint reaches the caller.
                        mutate2.setTint(primary);
                    }
                }
                return Unit.INSTANCE;
            // The result is set to RESULT_CANCELED before finish() so the screen that launched the
            // crop receives a cancel rather than no result.
            case 2:
                final MenuEvent menuEvent = (MenuEvent) object;
                // The screen closes right after.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return Unit.INSTANCE;
            // This branch handles index 3 and also any index other than 0, 1 or 2.
            default:
                final MenuItem menuItem3 = (MenuItem) object;
                final int primary2 = activity.primaryColor;
                final Drawable icon3 = menuItem3.getIcon();
                if (icon3 != null) {
                    final Drawable mutate3 = icon3.mutate();
                    if (mutate3 != null) {
                        mutate3.setTint(primary2);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
