package com.belvivik.common

import com.google.gson.TypeAdapter
import ob.a_2
import ob.b_2

internal class VersionAdapter : TypeAdapter<SemVer>() {

    override fun write(writer: b_2, version: SemVer?) {
        writer.o(version?.toString())
    }

    override fun read(reader: a_2): SemVer? {
        val version = reader.S()
        return when {
            // An absent or empty string reads as null and is never passed to SemVer.parse.
            version == null || version.isEmpty() -> null
            else -> SemVer.parse(version)
        }
    }
}
