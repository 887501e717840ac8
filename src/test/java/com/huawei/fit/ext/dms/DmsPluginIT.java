/*
 * Checks what loading the plug-in jar gives: the exact set of registered call names, the signer's
 * name and fixed answer, the argument-count check and failure mapping of calls, and a DmsCall
 * built by hand whose String[] parameter takes a JSON array. The jar is loaded once for the class,
 * and all tests share PluginTestBase's TABLE.
 */
package com.huawei.fit.ext.dms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.fastj.fit.fcall.CallUtil;
import org.fastj.fit.intf.DataInvalidException;
import org.fastj.fit.intf.FuncResponse;
import org.fastj.fit.intf.IHttpSigner;
import org.fastj.fit.intf.TContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DmsPluginIT extends PluginTestBase {
    private static IHttpSigner signer;

    @BeforeAll
    static void loadPlugin() throws Exception {
        signer = load();
    }

    @Test
    void loadingRegistersEveryFunctionAndNoKafkaCall() {
        // The set must match exactly, so any added call, a Kafka one included, fails this test
        // until the list is updated.
        assertEquals(new HashSet<>(Arrays.asList("dms_tcpClientInit", "dms_tcpProduce", "dms_tcpConsume",
                "dms_tcpCommit", "dms_tcpRedeliverCommit", "dms_tcpProduceDelay", "dms_tcpBroadcastConsume",
                "dms_amqpClientInit", "dms_amqpSender", "dms_amqpReceive")), CallUtil.names());
    }

    @Test
    void signerAnswersNoSignature() {
        assertEquals("dms_sign", signer.name());
        assertEquals("SIGN_NO_RETURN", signer.sign("GET", "/", "", null, TABLE));
    }

    @Test
    void callRulesCheckCountAndTurnFailuresIntoCode() throws Exception {
        // Too many arguments throw DataInvalidException instead of giving a response.
        assertThrows(DataInvalidException.class, () -> call("dms_tcpProduce", "q, extra"));

        // A failure inside a call, here a produce before dms_tcpClientInit, comes back as a
        // response rather than an exception.
        FuncResponse beforeInit = call("dms_tcpProduce", "q");
        assertEquals(1000000, beforeInit.getCode());
        assertEquals("-1", httpcode(beforeInit));
        assertTrue(((String) beforeInit.getEntity().get("phrase")).startsWith("Call fail:"));
    }

    @Test
    void stringArrayParameterTakesJsonArray() throws Exception {
        TABLE.put("parts", "[\"a\",\"b\"]");
        DmsCall join = new DmsCall("dms_join", Join.class, Join.class.getMethod("joinFunction", String[].class), true);
        // ${parts} is filled from TABLE with the JSON text ["a","b"], which becomes the array {a,
        // b} and is joined as a+b; success answers code 0.
        FuncResponse response = join.run(new TContext(), TABLE, "${parts}");
        assertEquals(0, response.getCode());
        assertEquals("a+b", response.getEntity().get("joined"));
    }

    public static class Join {
        public static Map<String, Object> joinFunction(String[] parts) {
            return Collections.singletonMap("joined", String.join("+", parts));
        }
    }
}
