/*
 * Converts DeviceType to and from its integer JSON code for Gson, writing JSON null for a null
 * type and reading unknown codes as null.
 */
package com.belvivik.android.store.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class DeviceTypeAdapter : TypeAdapter<DeviceType>() {

    override fun read(reader: JsonReader) = DeviceType.fromInt(reader.nextInt())

    override fun write(writer: JsonWriter, type: DeviceType?) {
        type?.let { writer.value(it.value.toLong()) } ?: writer.nullValue()
    }
}
