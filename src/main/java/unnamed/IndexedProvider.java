package unnamed;

import android.content.Context;

import com.facebook.react.ReactHost;

import kotlin.jvm.functions.Function0;

/**
 * A provider chosen by providerId. 11 builds the app's react host over the app's package list.
 */
public final class IndexedProvider implements Function0<Object> {
    public final int providerId;
    public final Object target;

    public IndexedProvider(int providerId, Object target) {
        this.providerId = providerId;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (this.providerId) {
            case 11:
                return new ReactHost((Context) this.target, PackageSource.getAll());
            default:
                throw new IllegalStateException("No provider " + this.providerId);
        }
    }
}
