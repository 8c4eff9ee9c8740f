package app.util

/**
 * Flags as the devices take them: true is 1, false is 0.
 */
object BooleanToIntConverter {
    fun convert(value: Boolean): Int = if (value) 1 else 0

    fun toInt(value: Boolean): Int = convert(value)
}

fun Boolean.toInt(): Int = BooleanToIntConverter.convert(this)

fun Boolean.toByte(): Byte = toInt().toByte()
