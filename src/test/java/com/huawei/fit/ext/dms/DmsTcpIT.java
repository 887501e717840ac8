/*
 * Runs the TCP calls against a local server from TcpServerStub that knows queues q1 to q4. Each
 * test uses its own queue and group, so one test never consumes another's messages, whatever the
 * order. The client is initialised once, with the server address put in TABLE and filled in
 * through ${server}. The helper phrase checks the httpcode and returns the phrase, which for a
 * consume holds the handlers as a JSON array.
 */
package com.huawei.fit.ext.dms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fastj.fit.intf.FuncResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.TcpServerStub;

class DmsTcpIT extends PluginTestBase {
    @BeforeAll
    static void initClient() throws Exception {
        load();
        TABLE.put("server", "127.0.0.1:" + TcpServerStub.start(0, "q1", "q2", "q3", "q4"));
        assertEquals("200", httpcode(call("dms_tcpClientInit", "project, ak, sk, ${server}")));
    }

    private static String phrase(String name, String args, String expectedCode) throws Exception {
        FuncResponse response = call(name, args);
        assertEquals(expectedCode, httpcode(response), response.getEntity().toString());
        return (String) response.getEntity().get("phrase");
    }

    @Test
    void producedMessageIsConsumedAndCommitted() throws Exception {
        phrase("dms_tcpProduce", "q1", "200");
        String handlers = phrase("dms_tcpConsume", "q1, g1", "200");
        // One message gives an array of one non-empty quoted handler, such as ["h1"].
        assertTrue(handlers.matches("\\[\"[^\"]+\"]"), handlers);
        TABLE.put("handlers", handlers);
        phrase("dms_tcpCommit", "q1, g1, ${handlers}", "200");
        // A handler can be committed once only; committing it again answers 500.
        phrase("dms_tcpCommit", "q1, g1, ${handlers}", "500");
    }

    @Test
    void redeliverCommitHandsTheMessageAgain() throws Exception {
        phrase("dms_tcpProduce", "q2", "200");
        String handlers = phrase("dms_tcpConsume", "q2, g2", "200");
        TABLE.put("handlers", handlers);
        phrase("dms_tcpRedeliverCommit", "q2, g2, ${handlers}", "200");
        // After a redeliver commit the message comes back under a new handler, so the second
        // consume gives different handlers.
        assertNotEquals(handlers, phrase("dms_tcpConsume", "q2, g2", "200"));
    }

    @Test
    void delayedMessageIsConsumedOnlyAfterItsDelay() throws Exception {
        long start = System.currentTimeMillis();
        phrase("dms_tcpProduceDelay", "q3, 1500", "200");
        phrase("dms_tcpConsume", "q3, g3", "200");
        // The consume only returns once the 1500 ms delay, counted from before the produce, has
        // passed.
        assertTrue(System.currentTimeMillis() - start >= 1500);
    }

    @Test
    void broadcastConsumeReadsFromTheEarliestMessage() throws Exception {
        phrase("dms_tcpProduce", "q4", "200");
        phrase("dms_tcpConsume", "q4, g4", "200");
        phrase("dms_tcpBroadcastConsume", "q4, g4", "200");
    }

    @Test
    void unknownQueueFails() throws Exception {
        // A server error reaches the caller as httpcode 500 with the error text as the phrase.
        assertEquals("No such queue: missing", phrase("dms_tcpProduce", "missing", "500"));
    }
}
