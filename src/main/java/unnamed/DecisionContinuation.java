/*
 * Resumes the delegate at most once, coordinating through the atomic decision field. resumeWith
 * only forwards to resumeWithValue, which loops. A state of 0 is switched to 2 by compare-and-set
 * and the call returns without dispatching. A state of 1 wraps the value as a result and
 * dispatches it to the intercepted delegate. Any other state reports "Already resumed".
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class DecisionContinuation extends ScopedCoroutine {
    public static final AtomicIntegerFieldUpdater DECISION = AtomicIntegerFieldUpdater.newUpdater(DecisionContinuation.class, "_decision$volatile");
    private volatile int _decision$volatile;

    public DecisionContinuation(Resumable delegate, ExecutionContext context) {
        super(delegate, context);
    }

    @Override
    public final void resumeWith(Object obj) {
        resumeWithValue(obj);
    }

    @Override
    public final void resumeWithValue(Object obj) {
        while (true) {
            int i = DECISION.get(this);
            if (i != 0) {
                if (i != 1) {
                    CoroutineErrors.illegalState("Already resumed");
                    return;
                } else {
                    Resumable intercepted = ContinuationUtils.intercepted(this.delegate);
                    DispatchUtils.resumeCancellable(ColorUtils.toResultState(obj), intercepted);
                    return;
                }
            } else if (DECISION.compareAndSet(this, 0, 2)) {
                return;
            }
        }
    }
}
