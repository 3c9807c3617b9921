package sequences

class DropSequence<T>(private val sequence: Sequence<T>, private val count: Int) : Sequence<T>, l4.MergeableDropSequence<T> {

    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    // if the summed count overflows, wrap this sequence instead of merging the counts
    override fun drop(n: Int): Sequence<T> = (count + n).let { if (it < 0) DropSequence(this, n) else DropSequence(sequence, it) }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private val source: Iterator<T> = sequence.iterator()
        private var left: Int = count

        // skips the elements that are still to be dropped
        private fun skipLeft() {
            // Dropping is lazy, done on the first hasNext or next. If the source has fewer than
            // count elements, it ends early and the iterator is empty.
            while (left > 0 && source.hasNext()) {
                source.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            skipLeft()
            return source.hasNext()
        }

        override fun next(): T {
            // Skips here too, so calling next without hasNext still drops the leading elements
            // first.
            skipLeft();
            return source.next()
        }
    }
}
