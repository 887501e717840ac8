/*
 * Runs the AMQP calls of the loaded plug-in against a local AMQP server from AmqpServerStub: a
 * send before init, then init, a send, two receives.
 */
package com.huawei.fit.ext.dms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.fastj.fit.intf.FuncResponse;
import org.junit.jupiter.api.Test;

import stubs.server.AmqpServerStub;

class DmsAmqpIT extends PluginTestBase {
    @Test
    void messagesSentToTheQueueAreReceivedThroughTheGroup() throws Exception {
        load();
        int port = AmqpServerStub.start(0, System.getProperty("amqp.keyStore"), "changeit", "g1=q1");
        // Before dms_amqpClientInit the send fails and answers code 1000000, as failing calls do.
        assertEquals(1000000, call("dms_amqpSender", "").getCode());

        assertEquals("200", httpcode(call("dms_amqpClientInit", "ak, sk, project, q1, g1, 127.0.0.1:" + port)));
        FuncResponse sent = call("dms_amqpSender", "");
        assertEquals("200", httpcode(sent), sent.getEntity().toString());
        // The send reports 10 messages produced, and receiving 10 then succeeds.
        assertEquals(10, sent.getEntity().get("produced"));
        assertEquals("200", httpcode(call("dms_amqpReceive", "10")));
        assertEquals("500", httpcode(call("dms_amqpReceive", "-1")));
    }
}
