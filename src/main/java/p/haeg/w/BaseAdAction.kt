/*
 * Base for ad actions that finish once: create stores the done callback, and performAction posts
 * prepareAction to the main thread unless finished is already set. Once monitorFilters is called,
 * filtered-out filter data stops the action and finishes it.
 */
package p.haeg.w

import java.util.concurrent.atomic.AtomicBoolean

internal abstract class BaseAdAction {

    private var onDoneCallback: (() -> Unit)? = null
    val finished = AtomicBoolean(false)
    val eventsData = mutableListOf<EventData<*>>()

    open fun create(onDoneCallback: () -> Unit): BaseAdAction {
        this.onDoneCallback = onDoneCallback
        return this
    }

    abstract fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?)
    abstract fun fillEventsData()

    fun finish() {
        // If create was never called, finish does nothing and finished stays false, so
        // performAction keeps posting work.
        if (onDoneCallback != null && !finished.get()) {
            finished.set(true)
            onDoneCallback?.invoke()
        }
    }

    fun monitorFilters() {
        eventsData.add(EventData(EventType.ON_AD_FILTER_DATA_EXTRACTED, ::onAdFilterDataExtracted))
    }

    open fun onAdFilterDataExtracted(data: AdFilterData?) {
        if (data?.isFilteredOut() == true) {
            stop()
            finish()
        }
    }

    fun performAction(data: Any? = null) {
        performAction<Any?>(data)
    }

    fun <T> performAction(data: Any? = null, onResult: ((T) -> Unit)? = null) {
        // The flag is read only when the call is made, so a finish that happens after posting does
        // not cancel the pending prepareAction.
        if (finished.get()) return
        ThreadUtil.postOnMain {
            prepareAction(data, onResult)
        }
    }

    abstract fun releaseResources()
    abstract fun stop()
}
