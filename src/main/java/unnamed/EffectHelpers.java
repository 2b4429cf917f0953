/*
 * Static one-call wrappers over Android platform APIs: building ContentInfo objects, toggling the
 * sign display of an ICU DecimalFormat, creating and composing RenderEffect instances, and
 * clearing a view's effect. The methods share no state and need no call order, except that
 * ContentInfo setters act on a builder from newContentInfoBuilder. The effect factories return
 * values that can be nested, so one effect's output becomes another's input.
 */
package unnamed;

import android.content.ClipData;
import android.graphics.BlendMode;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public abstract class EffectHelpers {
    public static void hideSign(DecimalFormat decimalFormat) {
        decimalFormat.setSignAlwaysShown(false);
    }

    public static void setExtras(android.view.ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void setLinkUri(android.view.ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    /**
     * A zero offset with no input draws the view's own content unchanged, so it works as a neutral
     * effect.
     */
    public static RenderEffect createIdentityEffect() {
        return RenderEffect.createOffsetEffect(0.0F, 0.0F);
    }

    /**
     * DECAL tile mode makes samples outside the input bounds transparent, so the blur edges fade
     * rather than repeating edge pixels.
     */
    public static RenderEffect createChainedBlurEffect(float radiusX, float radiusY, RenderEffect inputEffect) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, inputEffect, Shader.TileMode.DECAL);
    }

    /**
     * A zero offset leaves inputEffect's output unchanged, giving a separate effect object around
     * it.
     */
    public static RenderEffect wrapEffect(RenderEffect inputEffect) {
        return RenderEffect.createOffsetEffect(0.0F, 0.0F, inputEffect);
    }

    public static RenderEffect createBlurEffect(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.DECAL);
    }

    /**
     * SRC_OVER draws src on top of dst, so src's opaque pixels hide dst and its transparent pixels
     * let dst show through.
     */
    public static RenderEffect blendEffects(RenderEffect dst, RenderEffect src) {
        return RenderEffect.createBlendModeEffect(dst, src, BlendMode.SRC_OVER);
    }

    public static void setFlags(android.view.ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static android.view.ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int source) {
        return new android.view.ContentInfo.Builder(clipData, source);
    }

    /**
     * Setting null removes any effect the view had.
     */
    public static void clearRenderEffect(View view) {
        view.setRenderEffect(null);
    }

    public static void showSign(DecimalFormat decimalFormat) {
        decimalFormat.setSignAlwaysShown(true);
    }
}
