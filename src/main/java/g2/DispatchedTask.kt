/*
 * Base for a scheduled task that resumes a coroutine continuation with a stored state. run takes
 * the state with takeState, splits it into an exception or a value through getExceptionalResult
 * and getSuccessfulResult, and checks the Job for cancellation when in a cancellable mode. It then
 * resumes the inner continuation of the DispatchedContinuation inside that continuation's thread
 * context. Any throwable that escapes this work, or that comes from taskContext.afterTask, goes to
 * handleFatalException.
 */
package g2

import l2.DispatchedContinuation
import n2.SchedulerTask
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * resumeMode is compared with the MODE_ constants through isCancellableMode and isReusableMode.
 */
internal abstract class DispatchedTask<in T>(
    @JvmField public var resumeMode: Int
) : SchedulerTask() {

    internal open fun getExceptionalResult(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause
    /**
     * This is an unchecked cast: any state that is not CompletedExceptionally is treated as the
     * plain result value.
     */
    internal open fun <T> getSuccessfulResult(state: Any?): T = state as T

    /**
     * Called with the taken [state] when the task's job turned out to be cancelled before resuming.
     */
    internal abstract fun cancelResult(state: Any?, cause: Throwable)

    public abstract fun takeState(): Any?

    public abstract fun delegate(): Continuation<T>

    public override final fun run() {
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            // If the delegate is not a DispatchedContinuation, the cast throws and the error is
            // handled as fatal below.
            val delegate = delegate() as DispatchedContinuation<T>
            val continuation = delegate.continuation
            withContinuationContext(continuation, delegate.countOrElement) {
                val context = continuation.context
                val state = takeState()
                val exception = getExceptionalResult(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation.
                 */
                val job = if (exception == null && resumeMode.isCancellableMode) context[Job] else null
                // Example: in cancellable mode, with a value state and a cancelled job,
                // cancelResult receives the state and the continuation resumes with the job's
                // CancellationException instead of the value. When the state holds an exception,
                // the job is never checked.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    cancelResult(state, cause)
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else {
                        continuation.resume(getSuccessfulResult(state))
                    }
                }
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // afterTask runs on every path, and its own failure is captured rather than replacing
            // fatalException.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }

    /**
     * Reports a failure of [run] and a failure of the task context's `afterTask` as one fatal
     * internal error to the coroutine's exception handler.
     */
    public fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            // When both fail, the run failure is the main cause and the afterTask failure is
            // attached to it as suppressed.
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val reason = CoroutinesInternalError("Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!
        )
        // The internal error goes to the exception handling of the delegate's context.
        handleCoroutineException(delegate().context, reason)
    }
}
