/*
 * Coroutine body that runs an ActionCallback once and completes with Unit. As a Function2 it takes
 * a scope and a continuation. invoke asks create for a fresh runner bound to that continuation,
 * and that runner's invokeSuspend calls the action. Both caseIndex branches behave the same in
 * every method. create keeps index 0 and maps any other index to 1.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SuspendActionRunner extends CoroutineLambda implements Function2 {
    public final int caseIndex;
    /** The wrapped action callback. */
    public final ActionCallback action;


    public SuspendActionRunner(final ActionCallback action2, final Continuation completion, final int caseIndex2) {
        // Arity 2 matches the two arguments of Function2.
        super(2, completion);
        this.caseIndex = caseIndex2;
        this.action = action2;
    }


    @Override
    public final Continuation create(final Object object, final Continuation completion) {
        final int caseIndex = this.caseIndex;
        final ActionCallback action = this.action;
        switch (caseIndex) {
            case 0:
                return new SuspendActionRunner(action, completion, 0);
            default:
                return new SuspendActionRunner(action, completion, 1);
        }
    }


    @Override
    public final Object invoke(final Object object, final Object object2) {
        final int caseIndex = this.caseIndex;
        final CoroutineScopeHolder coroutineScopeHolder = (CoroutineScopeHolder) object;
        final Continuation continuation = (Continuation) object2;
        switch (caseIndex) {
            case 0:
                // A new runner is made per call, so this instance's coroutine state is not reused
                // across invocations.
                return ((SuspendActionRunner) this.create(coroutineScopeHolder, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SuspendActionRunner) this.create(coroutineScopeHolder, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final int caseIndex = this.caseIndex;
        final ActionCallback action = this.action;
        switch (caseIndex) {
            case 0:
                // If the resumed value is a failure, this rethrows it, so the action does not run
                // after an error.
                CoroutineUtil.throwOnFailure(o);
                action.invoke();
                return Unit.INSTANCE;
            default:
                CoroutineUtil.throwOnFailure(o);
                action.invoke();
                return Unit.INSTANCE;
        }
    }
}
