/*
 * Disk-backed queue. add appends a file, and readBatch gives out the oldest items not yet held and
 * marks them held. commit deletes the held files after success or frees them for retry. Every
 * method locks the store.
 */
package com.taptap.sdk.kit.internal.store

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Keeps each item as its own file under filesDir/storeTag, named by an increasing number, so
 * pending items survive a restart. A batch read is held until commit.
 */
class PersistentStore<T : StoreBean<T>>(
    context: Context,
    storeTag: String,
    private val readItemCount: Int,
    private val readSizeLimit: Long,
) {
    private val dir = File(context.filesDir, storeTag).apply { mkdirs() }
    /**
     * Numbering continues after the highest numeric name found, so new files sort after files left
     * from an earlier run.
     */
    private var sequence = dir.list()?.mapNotNull { it.toLongOrNull() }?.maxOrNull() ?: 0L
    private val held = ArrayList<File>()

    @Synchronized
    fun add(item: T) {
        // Names are zero-padded to 19 digits, the length of Long.MAX_VALUE, so sorting by name
        // matches numeric order.
        sequence++
        ObjectOutputStream(File(dir, sequence.toString().padStart(19, '0')).outputStream()).use { it.writeObject(item) }
    }

    /** Every item not yet deleted, held ones included. */
    @Synchronized
    fun size(): Int = files().size

    /** The oldest items not held: at most readItemCount and readSizeLimit bytes, at least one. */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun readBatch(): List<T> {
        val batch = ArrayList<T>()
        var bytes = 0L
        for (file in files()) {
            if (file in held) continue
            val length = file.length()
            // The size limit applies only after the first item, so an oversized item still goes
            // out alone. With a limit of 1000 and files of 600 and 500 bytes, the batch holds one
            // item. A readItemCount of 0 always gives an empty batch.
            if (batch.size >= readItemCount || (batch.isNotEmpty() && bytes + length > readSizeLimit)) break
            try {
                batch.add(ObjectInputStream(file.inputStream()).use { it.readObject() } as T)
                held.add(file)
                bytes += length
            } catch (e: Exception) {
                // An unreadable file is deleted, not retried.
                file.delete()
            }
        }
        return batch
    }

    /** Deletes the held items, or with failed = true releases them for the next batch. */
    @Synchronized
    fun commit(failed: Boolean) {
        if (!failed) held.forEach { it.delete() }
        held.clear()
    }

    private fun files(): List<File> = dir.listFiles()?.sortedBy { it.name }.orEmpty()
}
