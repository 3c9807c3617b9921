package classmapping

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Maps a KClass to its boxed Java class for primitives, for example Int::class to
 * java.lang.Integer rather than int. Non-primitive classes are returned unchanged.
 */
@get:JvmName(name = "getJavaObjectType")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val rawImpl = (this as ClassBasedDeclarationContainer).jClass
        if (!rawImpl.isPrimitive) {
            return rawImpl as Class<T>
        }

        @Suppress("UNCHECKED_CAST")
        return when (rawImpl.name) {
            "void" -> Void::class.java
            "boolean" -> java.lang.Boolean::class.java
            "char" -> Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            else -> rawImpl
        } as Class<T>
    }
