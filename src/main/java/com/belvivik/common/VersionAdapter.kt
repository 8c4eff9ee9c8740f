/*
 * Gson adapter that writes a SemVer as its string form and parses that string back when reading.
 */
package com.belvivik.common

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class VersionAdapter : TypeAdapter<SemVer>() {

    override fun write(writer: JsonWriter, version: SemVer?) {
        writer.value(version?.toString())
    }

    override fun read(reader: JsonReader): SemVer? {
        val version = reader.nextString()
        return when {
            // An empty string reads as null instead of reaching SemVer.parse.
            version == null || version.isEmpty() -> null
            else -> SemVer.parse(version)
        }
    }
}
