/* Stand-in for Anko's doAsync / uiThread (org.jetbrains.anko, not served on Maven Central under these names for this build); a small working replacement for what this app calls. */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import org.bellanex.FunctionCallable
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Receiver of a doAsync block. Holds the doAsync receiver weakly, so a pending task does not keep it alive.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Posts f(receiver) to the main looper. Returns false, and posts nothing, when the receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    /**
     * Posts even on the main thread, where Anko runs f at once.
     */
    Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}

/**
 * Runs task on a background thread. What the task throws is kept in the returned Future.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    @Suppress("UNCHECKED_CAST")
    return BackgroundExecutor.executor.submit(FunctionCallable { context.task() }) as Future<Unit>
}

internal object BackgroundExecutor {
    // daemon threads, so pending tasks never keep the process alive
    val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "anko-async").apply { isDaemon = true }
    }
}
