/*
 * Hands a DispatchedTask to its dispatcher, or resumes it on the current thread. dispatch takes
 * the dispatcher path only when the mode is not undispatched, the delegate is a
 * DispatchedContinuation, and the mode's cancellability matches resumeMode. Otherwise resume
 * builds a Result from the taken state and resumes the continuation directly. The JvmName keeps
 * the Java class name DispatchedTaskKt.
 */
@file:JvmName("DispatchedTaskKt")

package g2

import l2.DispatchedContinuation
import l2.NO_THREAD_ELEMENTS
import l2.restoreThreadContext
import l2.updateThreadContext
import kotlin.coroutines.Continuation

internal fun <T> DispatchedTask<T>.dispatch(mode: Int) {
    val delegate = this.delegate()
    val undispatched = mode == MODE_UNDISPATCHED
    // Example: mode MODE_CANCELLABLE with resumeMode MODE_CANCELLABLE_REUSABLE counts as a match,
    // since both are cancellable.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == resumeMode.isCancellableMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            // When the dispatcher declines to dispatch, the task runs on the calling thread
            // through the unconfined event loop.
            resumeUnconfined()
        }
    } else {
        resume(delegate, undispatched)
    }
}

internal val Int.isCancellableMode: Boolean get() = this == MODE_CANCELLABLE || this == MODE_CANCELLABLE_REUSABLE
internal val Int.isReusableMode: Boolean get() = this == MODE_CANCELLABLE_REUSABLE

/**
 * useMode true means the delegate is a DispatchedContinuation and its thread context must be
 * installed around the resume.
 */
internal fun <T> DispatchedTask<T>.resume(delegate: Continuation<T>, useMode: Boolean) {
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = exception?.let { Result.failure(it) }
        ?: Result.success(getSuccessfulResult<T>(state))
    if (useMode) {
        delegate as DispatchedContinuation<T>
        val context = delegate.continuation.context
        val oldValue = updateThreadContext(context, delegate.countOrElement)
        // NO_THREAD_ELEMENTS means nothing was changed, so there is no undispatched completion to
        // track.
        val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
            delegate.continuation.updateUndispatchedCompletion(context, oldValue)
        } else null
        try {
            delegate.continuation.resumeWith(result)
        } finally {
            // The previous thread context is restored unless the undispatched completion reports,
            // through clearThreadContext returning false, that it still needs the current one.
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(result)
    }
}

private fun DispatchedTask<*>.resumeUnconfined() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // This prevents unbounded recursion when an unconfined resume triggers another one.
    if (eventLoop.isUnconfinedLoopActive) {
        // When unconfined loop is active -- dispatch continuation for execution to avoid recursive unconfined resume
        eventLoop.dispatchUnconfined(this)
    } else {
        // Was not active -- run event loop until all unconfined tasks are executed
        runUnconfinedEventLoop(eventLoop) {
            // useMode = true makes the resume install the continuation's thread context.
            resume(delegate(), useMode = true)
        }
    }
}
