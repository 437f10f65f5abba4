/*
 * Checks how the plain and upload endpoint handlers read server replies, judge success and pick
 * task and config ids, whether built through EndpointHandler.create or directly.
 */
package com.tm.network.endpoint

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class EndpointHandlerTest {

    @Test fun handlersReadServerResponses() {
        val plain = EndpointHandler.create("PostPlain")
        // The plain handler finds the braced object inside the surrounding text.
        val p = plain.parseJson("""ok: {"status":10,"length":5,"task_id":7,"config":3} end""")
        assertTrue(plain.checkResponse("", p))
        assertEquals(listOf(7L, 3L), listOf(plain.getTaskId(p), plain.getConfigId(p)))
        assertTrue(plain.parseTasks(p).isEmpty())

        val upload = EndpointHandler.create("UploadData")
        val u = upload.parseJson("""{"status":200,"length":1,"configId":12,"tasks":[{"type":"event_task","id":"x"}]}""")
        assertTrue(upload.checkResponse("", u))
        // The upload reply has no task id, so it reads -1, while its config id and tasks come from
        // keys other than the plain reply's.
        assertEquals(listOf(-1L, 12L), listOf(upload.getTaskId(u), upload.getConfigId(u)))
        assertEquals("x", upload.parseTasks(u).single().configId)
        // Handler names are matched case-sensitively, and an unknown one throws.
        assertThrows(Exception::class.java) { EndpointHandler.create("postplain") }
    }

    @Test fun successRules() {
        val plain = PostPlainHandler()
        val upload = UploadDataHandler()
        assertTrue(plain.isSuccessful("", 100, 1))
        // Plain accepts status 100 but not 200, and upload rejects 10. For both, a non-empty first
        // argument or a zero third argument fails.
        assertFalse(plain.isSuccessful("", 200, 1) || plain.isSuccessful("timeout", 10, 1) || plain.isSuccessful("", 10, 0))
        assertFalse(upload.isSuccessful("", 10, 1) || upload.isSuccessful("timeout", 200, 1) || upload.isSuccessful("", 200, 0))
        assertFalse(plain.checkResponse("", plain.parseJson("no braces")))
        // Upload rejects a reply that has text before its object.
        assertFalse(upload.checkResponse("", upload.parseJson("""x{"status":200,"length":1}""")))
    }

    @Test fun parseDefaults() {
        val plain = PostPlainHandler()
        assertEquals(4L, plain.getTaskId(plain.parseJson("""{"taskdef":4}""")))
        // task_id takes precedence, and taskdef is read only when task_id is absent.
        assertEquals(7L, plain.getTaskId(plain.parseJson("""{"taskdef":4,"task_id":7}""")))
        val none = plain.parseJson("{}")
        // Absent ids read -1 for both handlers.
        assertEquals(listOf(-1L, -1L, -1L), listOf(plain.getTaskId(none), plain.getConfigId(none), UploadDataHandler().getConfigId(none)))
        assertTrue(UploadDataHandler().parseTasks(none).isEmpty())
    }
}
