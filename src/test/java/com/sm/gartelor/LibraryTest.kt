/*
 * Exercises plain-JVM library code with no Android runtime: once-only sequences wrapped around an
 * iterator, the laziness of DropSequence and TransformSequence, javaObjectType boxing of primitive
 * KClasses, and the request the ApiInterface ad call builds. Each test builds its own inputs, so
 * the tests share no state and can run in any order.
 */
package com.sm.gartelor

import classmapping.javaObjectType
import com.common.module.model.AdDataResponse
import com.sm.gartelor.datalayers.retrofit.ApiInterface
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.Converter
import retrofit2.Retrofit
import sequences.DropSequence
import sequences.TransformSequence
import sequences.asSequence
import sequences.constrainOnce

/** The library code kept in the build: sequences, class mapping and the ad API; plain JVM. */
class LibraryTest {

    @Test
    fun wrappedIteratorCanBeIteratedOnce() {
        // An iterator can be walked only once, so the wrapped sequence must already be once-only;
        // constrainOnce returning the same instance shows it adds no second wrapper.
        val once = listOf(1, 2).iterator().asSequence()
        assertSame(once, once.constrainOnce())
        assertEquals(listOf(1, 2), once.toList())
        // Once toList has used up the sequence, asking for another iterator fails instead of
        // quietly yielding nothing.
        assertThrows(IllegalStateException::class.java) { once.iterator() }
    }

    @Test
    fun dropSkipsLazilyEndsEarlyAndMergesCounts() {
        var pulled = 0
        // onEach counts the source elements pulled, which shows that skipping waits for the first
        // next: with a drop of 2, reading 3 pulls exactly three elements.
        val drop = DropSequence(sequenceOf(1, 2, 3, 4, 5).onEach { pulled++ }, 2)
        val iterator = drop.iterator()
        assertEquals(0, pulled)
        assertEquals(3, iterator.next())
        assertEquals(3, pulled)
        assertEquals(listOf(4, 5), iterator.asSequence().toList())

        // Dropping more elements than the source holds gives an empty iterator rather than an
        // error.
        assertFalse(DropSequence(sequenceOf(1, 2), 5).iterator().hasNext())
        assertThrows(IllegalArgumentException::class.java) { DropSequence(sequenceOf(1), -1) }
        // Chained drops add up: 2 then 3 skips five of the seven, leaving 6 and 7.
        assertEquals(listOf(6, 7), DropSequence(sequenceOf(1, 2, 3, 4, 5, 6, 7), 2).drop(3).toList())
        // Int.MAX_VALUE + 1 overflows: merged it would be a negative count and throw
        assertEquals(emptyList<Int>(), DropSequence(sequenceOf(1, 2), Int.MAX_VALUE).drop(1).toList())
    }

    @Test
    fun transformAppliesOnEachNextForEachIterator() {
        val seen = mutableListOf<Int>()
        // The transform records every input it sees, and the asserts show it runs in next and not
        // in hasNext. Each new iterator runs it again, so seen ends as 1 from the first iterator
        // followed by 1, 2 from toList.
        val tens = TransformSequence(sequenceOf(1, 2)) { seen += it; it * 10 }
        val iterator = tens.iterator()
        assertEquals(true, iterator.hasNext())
        assertEquals(emptyList<Int>(), seen)
        assertEquals(10, iterator.next())
        assertEquals(listOf(1), seen)
        assertEquals(listOf(10, 20), tens.toList())
        assertEquals(listOf(1, 1, 2), seen)
    }

    @Test
    fun javaObjectTypeBoxesPrimitivesOnly() {
        val samples = listOf(
            Boolean::class to true, Char::class to 'c', Byte::class to 1.toByte(), Short::class to 1.toShort(),
            Int::class to 1, Float::class to 1f, Long::class to 1L, Double::class to 1.0
        )
        // Each sample value autoboxes to its wrapper class, for example 1 to java.lang.Integer,
        // and javaObjectType must return that class for the primitive KClass.
        for ((primitive, value) in samples) assertEquals(value.javaClass, primitive.javaObjectType)
        // The KClass of Void.TYPE maps to java.lang.Void, and a non-primitive class such as String
        // comes back unchanged.
        assertEquals(Void::class.java, Void.TYPE.kotlin.javaObjectType)
        assertEquals(String::class.java, String::class.javaObjectType)
    }

    @Test
    fun adsAreRequestedAtHostRoot() {
        var sent: Request? = null
        // The call factory captures the built request and then throws IOException, so nothing
        // touches the network and the test only inspects what Retrofit would send. The converter
        // is never reached, but Retrofit needs one for the AdDataResponse return type.
        val api = Retrofit.Builder()
            .baseUrl("https://ads.example.com/v2/api/")
            .callFactory { sent = it; throw IOException("no network in tests") }
            .addConverterFactory(object : Converter.Factory() {
                override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
                    Converter<ResponseBody, AdDataResponse> { AdDataResponse() }
            })
            .build()
            .create(ApiInterface::class.java)
        assertThrows(IOException::class.java) { api.getServerAdsUsingAppKey("key1").execute() }
        assertEquals("GET", sent!!.method())
        // The expected URL leaves out the base URL's path segments, so the request resolves at the
        // host root and carries appKey as a query parameter.
        assertEquals("https://ads.example.com/app/getAds?appKey=key1", sent!!.url().toString())
    }
}
