package app.util

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

// Returns the delete result, or Unit when deleting threw.
fun File.deleteFile() =
    try {
        this.delete()
    } catch (e: Exception) {
        e.printStackTrace()
    }

/**
 * Result is Boolean, or Unit after deletion threw, e.g. for a non-empty directory.
 */
fun Path.deletePath() =
    try {
        Files.deleteIfExists(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
