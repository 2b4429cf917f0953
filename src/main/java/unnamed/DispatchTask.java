/*
 * Runs one of several actions chosen by kind, casting target to the type that kind expects. run
 * performs the action, while onStop acts only for kind 0, the kind for which run does nothing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask extends BaseTask {
    public final int kind;
    public final Object target;

    public DispatchTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    private final void reset() {
    }

    @Override
    public final void run() {
        // Each cast must match the target passed to the constructor for that kind, or a
        // ClassCastException is thrown; any kind outside 0 to 5 expects an ObservableHolder.
        switch (this.kind) {
            case 0:
                return;
            case 1:
                ((AtomicBoolean) this.target).set(true);
                return;
            case 2:
                ((ThreadLocalTransientStack) this.target).call();
                return;
            case 3:
                ((ExpressionFragment) this.target).notifyListener();
                return;
            case 4:
                ((ChangeNotifier) this.target).notifyChange();
                return;
            case 5:
                ((ExpressionFragment) this.target).notifyListener();
                return;
            default:
                ObservableHolder observableHolder = (ObservableHolder) this.target;
                // The callback is called only while the holder is observed.
                if (observableHolder.isObserved()) {
                    observableHolder.callback.call();
                    return;
                }
                return;
        }
    }

    @Override
    public void onStop() {
        int i = this.kind;
        if (i != 0) {
            return;
        }
        // Cancels the handler only if the target's condition is satisfied when the task stops.
        TaskTarget taskTarget = (TaskTarget) this.target;
        if (taskTarget.condition.isSatisfied()) {
            taskTarget.handler.cancel();
        }
    }
}
