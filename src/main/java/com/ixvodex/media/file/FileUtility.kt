/*
 * Formats byte counts for the video list's info line.
 */
package com.ixvodex.media.file

import java.util.Locale

object FileUtility {
    /** A byte count as text, e.g. 3565158 gives "3.4 MB". */
    fun convertFileSize(size: Int): String {
        if (size < 1024) return "$size B"
        val units = arrayOf("KB", "MB", "GB")
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps a dot as the decimal sign whatever the device locale.
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
