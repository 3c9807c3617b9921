package sequences

/**
 * A sequence which returns the results of applying the given [transformer] function to the values in the
 * underlying [sequence]
 */
public class TransformSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val source: Iterator<T> = sequence.iterator()

        override fun hasNext(): Boolean {
            return source.hasNext()
        }

        // The transformer runs lazily, once per next call, with no caching. Each new iterator
        // applies it again.
        override fun next(): R {
            return transformer(source.next())
        }
    }
}
