package l4

/**
 * A sequence whose drop can be merged with a further drop of n items.
 */
interface c_2<T> {
    fun a(n: Int): Sequence<T>
}
