package l4

/**
 * A sequence whose drop can be merged with a further drop of n items.
 */
interface MergeableDropSequence<T> {
    fun drop(n: Int): Sequence<T>
}
