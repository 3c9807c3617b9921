package sequences

/**
 * Returns a [Sequence] that wraps the original iterator.
 */
public fun <T> Iterator<T>.asSequence(): Sequence<T> = Sequence { this }.constrainOnce()


/**
 * Returns a sequence that prevents reiteration of the original [sequence].
 */
public fun <T> Sequence<T>.constrainOnce(): Sequence<T> = when (this) {
    is OnceSequence<T> -> this
    else -> OnceSequence(this)
}
