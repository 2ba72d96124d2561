package com.rentarex.location

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists failed location POSTs so they can be flushed once connectivity returns.
 * Queue is capped at [MAX_QUEUE_SIZE] — oldest entries are dropped when full.
 */
class LocationQueue(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Synchronized because load, modify and save would otherwise lose an entry when two threads
     * enqueue at once.
     */
    @Synchronized
    fun enqueue(vehicleId: Int, latitude: Double, longitude: Double, timestamp: String) {
        val pending = load()
        pending.put(JSONObject().apply {
            put("vehicle", vehicleId)
            put("latitude", latitude)
            put("longitude", longitude)
            put("timestamp", timestamp)
        })
        // Keeps only the newest MAX_QUEUE_SIZE entries; with 2001 entries, index 0 is dropped and
        // indices 1 to 2000 remain.
        val trimmed = if (pending.length() > MAX_QUEUE_SIZE) {
            JSONArray((0 until pending.length()).toList().takeLast(MAX_QUEUE_SIZE).map { pending[it] })
        } else {
            pending
        }
        save(trimmed)
    }

    /**
     * Attempt to send every queued entry via [sendFn]. Entries that succeed are removed;
     * if [sendFn] returns false the entry is kept in the queue for the next flush.
     */
    @Synchronized
    fun flush(sendFn: (vehicleId: Int, latitude: Double, longitude: Double, timestamp: String) -> Boolean) {
        val pending = load()
        var index = 0
        // Sends in order and stops at the first failure, so no entry is sent ahead of an earlier
        // unsent one.
        while (index < pending.length()) {
            val item = pending.getJSONObject(index)
            val ok = sendFn(
                item.getInt("vehicle"),
                item.getDouble("latitude"),
                item.getDouble("longitude"),
                item.getString("timestamp"),
            )
            if (ok) index++ else break
        }
        // The failed entry and everything after it stay queued; if all succeeded, an empty array
        // is saved.
        val remaining = JSONArray((index until pending.length()).map { pending[it] })
        save(remaining)
    }

    fun pendingCount(): Int = load().length()

    private fun load(): JSONArray {
        // A missing or unparsable stored value reads as an empty queue, and the next save
        // overwrites it.
        val raw = prefs.getString(KEY_QUEUE, null) ?: return JSONArray()
        return try {
            JSONArray(raw)
        } catch (_: Exception) {
            JSONArray()
        }
    }

    private fun save(pending: JSONArray) {
        // apply() writes to disk later, but the in-memory preferences change at once, so the next
        // load() sees it.
        prefs.edit().putString(KEY_QUEUE, pending.toString()).apply()
    }

    companion object {
        private const val PREFS_NAME = "kenu_location_queue"
        private const val KEY_QUEUE = "pending_locations"
        private const val MAX_QUEUE_SIZE = 2000
    }
}
