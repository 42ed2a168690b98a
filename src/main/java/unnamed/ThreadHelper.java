/*
 * Provides threading helpers: a single-worker executor whose thread is created on demand and exits
 * after 15 idle seconds, a thread factory that sets maximum priority, and a Handler on the main
 * looper that is asynchronous from API 28 onward.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadHelper {

    public static ThreadPoolExecutor createExecutor(String threadName) {
        ThreadFactory threadFactory = r -> createThread(threadName, r);
        // Core size 0, maximum 1 and an unbounded deque mean at most one worker exists, so tasks
        // run one at a time in submission order and extra tasks queue rather than start threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Thread createThread(String threadName, Runnable target) {
        Thread thread = new Thread(target, threadName);
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }

    public static Handler mainThreadHandler() {
        // Handler.createAsync exists only from API 28 (P), so older versions fall back to an
        // ordinary main-looper Handler.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return AsyncHandlerFactory.createAsyncHandler(Looper.getMainLooper());
        } else {
            return new Handler(Looper.getMainLooper());
        }
    }

    public static abstract class AsyncHandlerFactory {

        public static Handler createAsyncHandler(Looper mainLooper) {
            return Handler.createAsync(mainLooper);
        }
    }
}
