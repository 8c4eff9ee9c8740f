package com.belvivik.common

import com.google.gson.annotations.JsonAdapter

/**
 * A semantic version (major.minor.patch[-preRelease][+buildMetadata]) of the app or of a device
 * firmware. Versions order by major, minor and patch, then a version without pre-release ranks
 * above one with it.
 */
@JsonAdapter(VersionAdapter::class)
data class SemVer(
    val major: Int = 0,
    val minor: Int = 0,
    val patch: Int = 0,
    val preRelease: String? = null,
    val buildMetadata: String? = null
) : Comparable<SemVer> {

    override fun compareTo(other: SemVer): Int = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })
        .takeIf { it != 0 } ?: when {
        preRelease == other.preRelease -> 0
        preRelease == null -> 1
        other.preRelease == null -> -1
        else -> comparePreRelease(preRelease, other.preRelease)
    }

    private fun comparePreRelease(a: String, b: String): Int {
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until minOf(x.size, y.size)) {
            val pn = x[i].takeIf { s -> s.isNotEmpty() && s.all { it in '0'..'9' } }?.toBigInteger()
            val qn = y[i].takeIf { s -> s.isNotEmpty() && s.all { it in '0'..'9' } }?.toBigInteger()
            val c = when {
                pn != null && qn != null -> pn.compareTo(qn)
                pn != null -> -1
                qn != null -> 1
                else -> x[i].compareTo(y[i])
            }
            if (c != 0) return c
        }
        return x.size.compareTo(y.size)
    }

    /** A null [other] (unknown minimum) counts as met. */
    fun isGreaterThanOrEqual(other: SemVer?): Boolean = other == null || this >= other

    /** A null [other] (unknown latest) is never newer. */
    fun isLessThan(other: SemVer?): Boolean = other != null && this < other

    override fun toString(): String = "$major.$minor.$patch" +
        (preRelease?.let { "-$it" } ?: "") + (buildMetadata?.let { "+$it" } ?: "")

    companion object {
        private val PATTERN = Regex("""(\d+)\.(\d+)\.(\d+)(?:-([0-9A-Za-z.-]+))?(?:\+([0-9A-Za-z.-]+))?""")

        /** Throws IllegalArgumentException when [version] is not a semantic version. */
        fun parse(version: String): SemVer =
            parseOrNull(version) ?: throw IllegalArgumentException("Invalid version string [$version]")

        fun parseOrNull(version: String): SemVer? {
            val match = PATTERN.matchEntire(version.trim()) ?: return null
            val (major, minor, patch, pre, build) = match.destructured
            return SemVer(major.toInt(), minor.toInt(), patch.toInt(), pre.ifEmpty { null }, build.ifEmpty { null })
        }

        fun zero(): SemVer = SemVer()
    }
}
