package sequences

import java.util.concurrent.atomic.AtomicReference

/**
 * A sequence that returns the values from the underlying [sequence] exactly once.
 *
 * [iterator] method can be called only once, all the further attempt to obtain an iterator
 * result in exception.
 */
class OnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val ref = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        // getAndSet hands the sequence to exactly one caller, even across threads. Every later
        // call sees null and throws.
        val sequence = ref.getAndSet(null)
            ?: throw IllegalStateException("This sequence can be consumed only once.")

        return sequence.iterator()
    }
}
