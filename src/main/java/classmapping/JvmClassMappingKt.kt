/*
 * Maps a KClass to its Java wrapper class, so primitive types come back boxed. Non-primitive
 * classes are returned unchanged. Any primitive name not listed falls through to the raw class.
 */
package classmapping

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import java.lang.Boolean as JavaBoolean
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import kotlin.reflect.KClass

@get:JvmName(name = "getJavaObjectType")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Assumes the receiver is class-backed, so any other KClass throws ClassCastException
        // here.
        val rawImpl = (this as ClassBasedDeclarationContainer).jClass
        if (!rawImpl.isPrimitive) {
            return rawImpl as Class<T>
        }

        // For example, Int::class has the raw name "int" and yields Integer.
        @Suppress("UNCHECKED_CAST")
        return when (rawImpl.name) {
            "void" -> Void::class.java
            "boolean" -> JavaBoolean::class.java
            "char" -> Character::class.java
            "byte" -> JavaByte::class.java
            "short" -> JavaShort::class.java
            "int" -> Integer::class.java
            "float" -> JavaFloat::class.java
            "long" -> JavaLong::class.java
            "double" -> JavaDouble::class.java
            else -> rawImpl
        } as Class<T>
    }
