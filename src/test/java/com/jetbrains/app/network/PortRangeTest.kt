/*
 * Checks that PortRange goes through JSON both ways and iterates its ports with both ends
 * included. Its bounds checks run both in the constructor and during decoding.
 */
package com.jetbrains.app.network

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.serialization.json.Json

class PortRangeTest {
    @Test
    fun `port range goes through JSON and iterates its ports`() {
        val json = """{"start":8000,"end":8002}"""
        val range = Json.decodeFromString<PortRange>(json)
        assertEquals(listOf(8000, 8001, 8002), range.toList())
        // Encoding reproduces the input text exactly, with the keys in the order start then end.
        assertEquals(json, Json.encodeToString(range))
    }

    @Test
    fun `ports out of range and a reversed range are rejected when built and when decoded`() {
        assertFailsWith<PortOutOfRangeException> { PortRange(0, 10) }
        assertFailsWith<PortOutOfRangeException> { PortRange(1, 65536) }
        assertFailsWith<InvalidPortRangeException> { PortRange(10, 9) }
        assertFailsWith<PortOutOfRangeException> { Json.decodeFromString<PortRange>("""{"start":0,"end":1}""") }
        assertFailsWith<InvalidPortRangeException> { Json.decodeFromString<PortRange>("""{"start":10,"end":9}""") }
        // A single-port range at 65535 is valid while 65536 is not, so the upper bound is
        // inclusive.
        assertEquals(listOf(65535), PortRange(65535, 65535).toList())
    }
}
