/*
 * Measures and empties the internal and external cache folders; the external one is skipped when
 * it is null.
 */
package com.evredex.rentaccount.utils

import android.content.Context
import java.io.File

object DataCleanManager {

    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { sizeOf(it) }
        return when {
            // Units step by 1024. For example, 500 gives 500B and 1536 gives 1.50KB.
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> String.format("%.2fKB", size / 1024.0)
            else -> String.format("%.2fMB", size / 1024.0 / 1024.0)
        }
    }

    fun clearAllCache(context: Context) {
        // Deletes everything inside the folders but keeps the folders themselves.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
