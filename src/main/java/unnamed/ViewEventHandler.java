/*
 * Packs two behaviours into one two-argument function chosen by kind. Kind 0 treats the first
 * argument as a View and passes it, with the stored second value and the call's second argument,
 * to ViewBinder.bind, then returns Unit. Every other kind returns whether both arguments equal the
 * stored pair.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ViewEventHandler implements Function2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ViewEventHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;

        switch (kind) {
            case 0: {
                View view = (View) p0;
                view.getClass();

                ((ViewBinder) first).bind(view, second, p1);
                return Unit.INSTANCE;
            }

            default: {
                // areEqual also accepts null, so two nulls count as equal.
                return Intrinsics.areEqual((Candidate) p0, (Criterion) first)
                        && Intrinsics.areEqual((Candidate) p1, (Criterion) second);
            }
        }
    }
}
