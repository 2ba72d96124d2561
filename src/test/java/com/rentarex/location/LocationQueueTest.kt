/*
 * Exercises LocationQueue against the app's SharedPreferences. Fixes are enqueued, then flushed
 * through a sender lambda whose Boolean result says whether each was delivered, and the test reads
 * back which timestamps were offered and how many stay stored.
 */
package com.rentarex.location

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationQueueTest {
    private val app = RuntimeEnvironment.getApplication()
    private val queue = LocationQueue(app)

    /**
     * Writes straight to the queue's preferences file and key so a test can seed a full or corrupt
     * queue; commit makes the write synchronous.
     */
    private fun store(value: String) = app.getSharedPreferences("kenu_location_queue", Context.MODE_PRIVATE)
        .edit().putString("pending_locations", value).commit()

    private fun flush(failAt: String? = null) = mutableListOf<String>().apply {
        // Records every timestamp offered and fails only at failAt, so the list shows exactly
        // where flush stopped.
        queue.flush { _, _, _, timestamp -> add(timestamp); timestamp != failAt }
    }

    @Test
    fun flushSendsInOrderAndKeepsTheFirstFailureWithAllAfterIt() {
        for (timestamp in listOf("t1", "t2", "t3")) queue.enqueue(7, 1.0, 2.0, timestamp)
        // t3 is never offered, because flush stops at the first refused entry.
        assertEquals(listOf("t1", "t2"), flush(failAt = "t2"))
        // A new LocationQueue on the same app still sees two entries, so what remains is
        // persisted.
        assertEquals(2, LocationQueue(app).pendingCount())
        assertEquals(listOf("t2", "t3"), flush())
        assertEquals(0, queue.pendingCount())
    }

    @Test
    fun keepsOnlyTheNewest2000() {
        // Seeds exactly 2000 entries, t0 to t1999, in the stored JSON shape of vehicle, latitude,
        // longitude and timestamp.
        store(JSONArray((0 until 2000).map {
            JSONObject().put("vehicle", 7).put("latitude", 1.0).put("longitude", 2.0).put("timestamp", "t$it")
        }).toString())
        queue.enqueue(7, 1.0, 2.0, "t2000")
        val sent = flush()
        assertEquals(2000, sent.size)
        // Enqueuing t2000 makes 2001 entries, so the oldest, t0, is dropped and t1 comes first.
        assertEquals("t1", sent.first())
        assertEquals("t2000", sent.last())
    }

    @Test
    fun anUnparsableStoredValueReadsAsEmpty() {
        store("not json")
        // An unparsable value counts as an empty queue instead of throwing, and the next enqueue
        // replaces it.
        assertEquals(0, queue.pendingCount())
        queue.enqueue(7, 1.0, 2.0, "t1")
        assertEquals(listOf("t1"), flush())
    }
}
