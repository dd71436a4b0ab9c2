package g2

import l2.DispatchedContinuation
import l2.LimitedDispatcher
import l2.checkParallelism
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Keyed by ContinuationInterceptor, so a context holds at most one interceptor and adding a D_2
 * replaces any other.
 */
abstract class D_2 : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Key that finds this dispatcher type among the [ContinuationInterceptor] elements of a context.
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, D_2>(
        ContinuationInterceptor,
        { it as? D_2 }
    )

    /**
     * Returns `true` if a coroutine in [context] should be run through [dispatch].
     * Returns `true` unless overridden.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    /**
     * Returns a view of this dispatcher limited to [parallelism] concurrently running tasks.
     */
    public open fun limitedParallelism(parallelism: Int): D_2 {
        parallelism.checkParallelism()
        return LimitedDispatcher(this, parallelism)
    }

    /**
     * Dispatches execution of a runnable [block] in the given [context].
     */
    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * Every intercepted continuation is wrapped so its resumes go through this dispatcher.
     */
    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    /**
     * The cast only holds for continuations produced by interceptContinuation above.
     */
    final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        (continuation as DispatchedContinuation<*>).release()
    }

    override fun toString(): String = "$classSimpleName@$hexAddress"
}
