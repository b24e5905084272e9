package vc.xandroid.core.utils.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.TreeMap

/**
 * Event bus on RxJava subjects. Subscribers of a higher priority get each event before those of a
 * lower one. A sticky event is also kept, the last one per class, and handed to later sticky
 * subscribers when they subscribe.
 */
object RxBus {
    /**
     * The reversed comparator makes values iterate from the highest priority down, which is the
     * order post delivers in.
     */
    private val subjects = TreeMap<Int, Subject<Any>>(Comparator { a, b -> b.compareTo(a) })
    private val stickyEvents = HashMap<Class<*>, Any>()

    @JvmStatic
    @JvmOverloads
    fun post(event: Any, sticky: Boolean = false) {
        // Targets are copied under the lock and delivered outside it, so the lock is not held
        // while subscribers run.
        val targets = synchronized(this) {
            if (sticky) stickyEvents[event.javaClass] = event
            subjects.values.toList()
        }
        targets.forEach { it.onNext(event) }
    }

    @JvmStatic
    fun <T> asObservable(eventType: Class<T>, sticky: Boolean, priority: Int): Observable<T> = synchronized(this) {
        // One subject per priority, made on first use and shared by all subscribers of that
        // priority; toSerialized allows posting from several threads.
        val events = subjects.getOrPut(priority) { PublishSubject.create<Any>().toSerialized() }.ofType(eventType)
        val last = stickyEvents[eventType]
        // The sticky value is read now, not at subscribe time. Lookup is by exact class, so an
        // event stored under a subclass is not replayed here.
        if (sticky && last != null) events.startWith(eventType.cast(last)) else events
    }
}
