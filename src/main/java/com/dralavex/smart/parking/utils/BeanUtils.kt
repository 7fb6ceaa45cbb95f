package com.dralavex.smart.parking.utils

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** Copies beans field by field into new objects of another class (e.g. an API model into its view object). */
object BeanUtils {
    /** One new cls (made by its no-argument constructor) per source, with each field of the same name copied. */
    @JvmStatic
    fun <T> copy(source: List<*>?, cls: Class<T>): MutableList<T> = source.orEmpty().map { copy(it, cls) }.toMutableList()

    private fun <T> copy(source: Any?, cls: Class<T>): T {
        val target = cls.newInstance()
        if (source == null) return target
        val sourceFields = fields(source.javaClass).associateBy { it.name }
        for (field in fields(cls)) {
            val from = sourceFields[field.name] ?: continue
            val value = from.get(source)
            if (value == null && field.type.isPrimitive) continue
            if (value == null || field.type.kotlin.javaObjectType.isInstance(value)) field.set(target, value)
        }
        return target
    }

    private fun fields(cls: Class<*>): List<Field> = generateSequence(cls) { it.superclass }
            .takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
            .onEach { it.isAccessible = true }
            .toList()
}
