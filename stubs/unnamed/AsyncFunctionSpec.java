// Stand-in for the Expo modules core's async function: runs its body on its queue (MAIN: the main
// looper; DEFAULT: the host's background thread) and settles a promise.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import expo.modules.kotlin.Promise;
import expo.modules.kotlin.PromiseImpl;
import expo.modules.kotlin.functions.Queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class AsyncFunctionSpec extends FunctionSpec {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "expo.modules.AsyncFunctionQueue");
        thread.setDaemon(true);
        return thread;
    });

    /** 0: the body settles the promise it is given; 1: the body's result resolves it. */
    public final int kind;

    /** A kind 0 body is a Function2 (arguments, promise); a kind 1 body a Function1 (arguments). */
    public AsyncFunctionSpec(String name, ArgumentType[] args, Function body, int kind) {
        super(name, args, body);
        this.kind = kind;
    }

    public AsyncFunctionSpec runOnQueue(Queue queue) {
        this.queue = queue;
        return this;
    }

    /** Arguments are converted at once (a failure rejects at once); the body runs on the queue. */
    public void call(Object[] raw, Promise promise) {
        PromiseImpl settled = new PromiseImpl(promise);
        Object[] converted;
        try {
            converted = convertArgs(raw);
        } catch (ArgumentCastException e) {
            settled.reject(e.code, e.getMessage(), e);
            return;
        }
        Runnable task = () -> {
            try {
                if (kind != 0) {
                    settled.resolve(result(((Function1) body).invoke(converted)));
                } else {
                    ((Function2) body).invoke(converted, settled);
                }
            } catch (Throwable error) {
                settled.reject(codeOf(error), error.getMessage() != null ? error.getMessage() : error.toString(), error);
            }
        };
        if (queue == Queue.MAIN) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            BACKGROUND.execute(task);
        }
    }

    protected Object result(Object value) {
        return value;
    }
}
