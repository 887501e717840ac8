/*
 * Static helpers that drive a TCP message-queue client through a fixed test flow: configure it
 * once, then produce, consume, commit, redeliver-commit, produce with a delay, or consume in
 * broadcast mode. Every operation except init first checks the shared clientInitSuccess flag, so
 * tcpClientInitFunction must succeed before any other call. Each operation creates its own
 * producer or consumer, starts it, and stops it in a finally block. Each returns the map built by
 * the inherited constructResponse, with 200 on success and 500 on failure. The JSON handler array
 * returned by tcpConsumeFunction is the input that both commit methods parse.
 */
package com.huawei.fit.ext.dms.tcp;

import com.huawei.dms.client.config.DmsClientConfig;
import com.huawei.dms.client.consume.DmsConsumer;
import com.huawei.dms.client.consume.DmsConsumerImpl;
import com.huawei.dms.client.entity.DmsConsumeResult;
import com.huawei.dms.client.entity.DmsMessage;
import com.huawei.dms.client.produce.DmsProducer;
import com.huawei.dms.client.produce.DmsProducerImpl;
import com.huawei.dms.protocol.consume.entity.ConsumeMode;
import com.huawei.dms.protocol.consume.entity.DmsCommitItem;
import com.huawei.dms.protocol.consume.entity.DmsCommitRequest;
import com.huawei.dms.protocol.consume.entity.DmsCommitResult;
import com.huawei.dms.protocol.produce.DmsProduceResult;
import com.huawei.dms.protocol.utils.JsonUtils;
import com.huawei.fit.ext.dms.common.DmsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DmsTcpUtils extends DmsUtils {
    private static final String DMS_CLIENT_PROJECT_ID = "dms.client.project.id";

    private static final String DMS_CLIENT_ACCESS_KEY = "dms.client.access.key";

    private static final String DMS_CLIENT_SECRET_KEY = "dms.client.secret.key";

    private static final String DMS_SERVER_IP = "dms.server.ip";

    private static final String DMS_SERVER_PORT = "dms.server.port";

    /**
     * Written only after DmsClientConfig.initConfig returns, so a failed init leaves it false. It
     * is volatile so a true written by one thread is seen by checkInitSuccess on other threads. It
     * is never reset.
     */
    private static volatile boolean clientInitSuccess = false;

    /**
     * Always reports 200 when it returns. A malformed server string or a null argument throws
     * before the flag is set.
     */
    public static Map<String, Object> tcpClientInitFunction(String projectId, String accessKey, String secretKey,
                                                            String server) {
        initDmsTcpClientConfig(projectId, accessKey, secretKey, server);
        return constructResponse(200, "init tcp client success");
    }

    /**
     * Sends one message with a fixed body to queueId. Only the first produce result decides the
     * response, since exactly one message is sent.
     */
    public static Map<String, Object> tcpProduceFunction(String queueId) throws Exception {
        checkInitSuccess();
        DmsProducer producer = new DmsProducerImpl();
        producer.start();

        List<DmsProduceResult> results = new ArrayList<>();
        List<DmsMessage> messages = new ArrayList<>();
        final DmsMessage record = new DmsMessage();
        record.setBody("Dms fastunit tcp message".getBytes());
        messages.add(record);
        try {
            results.addAll(producer.produce(queueId, messages));
        } finally {
            // Stopping in finally releases the producer even when produce throws.
            producer.stop();
        }

        boolean succeed = results.get(0).getState() == DmsProduceResult.State.SUCCESS;
        // On failure the result's error text becomes the 500 message.
        return succeed ? constructResponse(200, "Produce success") : constructResponse(500, results.get(0).getError());
    }

    /**
     * Returns the handlers of received messages, which a later commit needs to acknowledge them.
     */
    public static Map<String, Object> tcpConsumeFunction(String queueId, String groupId) throws Exception {
        checkInitSuccess();
        DmsConsumer consumer = new DmsConsumerImpl();
        consumer.start();

        List<DmsConsumeResult> records = new ArrayList<>();
        try {
            // Poll until at least one message arrives or 10 seconds have passed.
            long timeoutTime = System.currentTimeMillis() + 10000L;
            while (System.currentTimeMillis() < timeoutTime && records.isEmpty()) {
                // The loop polls back to back with no pause. It stops on the first non-empty
                // batch, so one batch of results is kept.
                records.addAll(consumer.consume(queueId, groupId));
            }
        } finally {
            consumer.stop();
        }
        if (records.isEmpty()) {
            return constructResponse(500, "Consume no message, please check if produced before consume");
        }
        // Return the message handlers as a JSON string array.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < records.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            DmsConsumeResult record = records.get(i);
            // Each handler is wrapped in quotes, so handlers h1 and h2 give ["h1","h2"]. That
            // string can be passed unchanged as handlersStr.
            sb.append("\"").append(record.getHandler()).append("\"");
        }
        sb.append("]");
        return constructResponse(200, sb.toString());
    }

    /**
     * Acknowledges every handler listed in handlersStr as processed.
     */
    public static Map<String, Object> tcpCommitFunction(String queueId, String groupId, String handlersStr) throws Exception {
        checkInitSuccess();
        DmsConsumer consumer = new DmsConsumerImpl();

        // Parsing happens before the consumer starts, so malformed JSON throws without a
        // start/stop pair.
        String[] handlers = JsonUtils.readValue(handlersStr, String[].class);

        DmsCommitRequest commitRequest = new DmsCommitRequest();
        List<DmsCommitItem> messages = new ArrayList<>();
        for (String handler : handlers) {
            DmsCommitItem commitItem = new DmsCommitItem();
            commitItem.setHandler(handler);
            // Status true marks each handler as successfully handled. No per-item outcome is
            // inspected afterward, only the fail count.
            commitItem.setStatus(true);
            messages.add(commitItem);
        }
        commitRequest.setMessage(messages);
        List<DmsCommitResult> commitResults = new ArrayList<>(1);
        consumer.start();
        try {
            commitResults.add(consumer.commit(queueId, groupId, commitRequest));
        } finally {
            consumer.stop();
        }
        // For example, a fail count of 2 gives a 500 with "Commit failed 2 messages". Zero gives a
        // 200.
        return commitResults.get(0).getFail() > 0 ? constructResponse(500,
                "Commit failed " + commitResults.get(0).getFail() + " messages") :
                constructResponse(200, "Commit success");
    }

    /**
     * Same flow as tcpCommitFunction, except that each item also carries the redeliver flag.
     */
    public static Map<String, Object> tcpRedeliverCommitFunction(String queueId, String groupId, String handlersStr) throws Exception {
        checkInitSuccess();
        DmsConsumer consumer = new DmsConsumerImpl();

        String[] handlers = JsonUtils.readValue(handlersStr, String[].class);

        DmsCommitRequest commitRequest = new DmsCommitRequest();
        List<DmsCommitItem> messages = new ArrayList<>();
        for (String handler : handlers) {
            DmsCommitItem commitItem = new DmsCommitItem();
            commitItem.setHandler(handler);
            commitItem.setStatus(true);
            // The redeliver flag is the only difference from a plain commit item.
            commitItem.setRedeliver(true);
            messages.add(commitItem);
        }
        commitRequest.setMessage(messages);
        List<DmsCommitResult> commitResults = new ArrayList<>(1);
        consumer.start();
        try {
            commitResults.add(consumer.commit(queueId, groupId, commitRequest));
        } finally {
            consumer.stop();
        }
        return commitResults.get(0).getFail() > 0 ? constructResponse(500,
                "Commit failed " + commitResults.get(0).getFail() + " messages") :
                constructResponse(200, "Commit success");
    }

    /**
     * Same as tcpProduceFunction, except that the single message carries delayMs as its delay
     * time.
     */
    public static Map<String, Object> tcpProduceDelayFunction(String queueId, long delayMs) throws Exception {
        checkInitSuccess();
        DmsProducer producer = new DmsProducerImpl();
        producer.start();

        List<DmsProduceResult> results = new ArrayList<>();
        List<DmsMessage> messages = new ArrayList<>();
        final DmsMessage record = new DmsMessage();
        record.setBody("Dms fastunit tcp message".getBytes());
        record.setDelayTime(delayMs);
        messages.add(record);
        try {
            results.addAll(producer.produce(queueId, messages));
        } finally {
            producer.stop();
        }

        boolean succeed = results.get(0).getState() == DmsProduceResult.State.SUCCESS;
        return succeed ? constructResponse(200, "Produce success") : constructResponse(500, results.get(0).getError());
    }

    /**
     * Reads in broadcast mode from the earliest position under a fixed consume id. Because
     * auto-commit is on, no handlers are returned, only a success text.
     */
    public static Map<String, Object> tcpBroadcastConsumeFunction(String queueId, String groupId) throws Exception {
        checkInitSuccess();
        DmsConsumer consumer = new DmsConsumerImpl();
        consumer.setConsumeMode(ConsumeMode.BROADCAST_EARLIEST);
        consumer.setConsumeId("FastUnitBroadcast");
        // Auto-commit means these records need no later call to tcpCommitFunction.
        consumer.setAutoCommit(true);
        consumer.start();

        List<DmsConsumeResult> records = new ArrayList<>();
        try {
            long timeoutTime = System.currentTimeMillis() + 10000L;
            while (System.currentTimeMillis() < timeoutTime && records.isEmpty()) {
                records.addAll(consumer.consume(queueId, groupId));
            }
        } finally {
            consumer.stop();
        }
        // An empty result means the 10-second polling window passed with no message.
        if (records.isEmpty()) {
            return constructResponse(500, "Consume no message, please check if produced before consume");
        }
        return constructResponse(200, "consume broadcast success");
    }

    // server is expected in the form "ip:port".
    private static void initDmsTcpClientConfig(String projectId, String accessKey, String secretKey, String server) {
        String[] params = server.split(":");
        Properties properties = new Properties();
        // Properties rejects null values with a NullPointerException, so every argument must be
        // non-null.
        properties.setProperty(DMS_CLIENT_PROJECT_ID, projectId);
        properties.setProperty(DMS_CLIENT_ACCESS_KEY, accessKey);
        properties.setProperty(DMS_CLIENT_SECRET_KEY, secretKey);
        properties.setProperty(DMS_SERVER_IP, params[0]);
        properties.setProperty(DMS_SERVER_PORT, params[1]);
        DmsClientConfig.initConfig(properties);
        // Set last, so the flag is true only once the configuration has been applied.
        clientInitSuccess = true;
    }

    /**
     * Guards every public operation except init by throwing IllegalStateException until a
     * successful init.
     */
    private static void checkInitSuccess() {
        if (!clientInitSuccess) {
            throw new IllegalStateException(
                    "Dms Tcp Client has not init, please call dms_tcpClientInit(projectId, accessKey, secretKey, server) first.");
        }
    }

    /**
     * Builds a one-element list holding a result whose state is SUCCESS, matching the shape that
     * the produce methods read.
     */
    private static List<DmsProduceResult> mockProduce() {
        List<DmsProduceResult> results = new ArrayList<>();
        DmsProduceResult result = new DmsProduceResult();
        result.setState(DmsProduceResult.State.SUCCESS);
        results.add(result);
        return results;
    }

    /**
     * Builds one consume result with a fixed body and the handler "handlerMock". It has the same
     * shape that tcpConsumeFunction serializes.
     */
    private static List<DmsConsumeResult> mockConsume() {
        List<DmsConsumeResult> results = new ArrayList<>();
        DmsConsumeResult result = new DmsConsumeResult();
        DmsMessage message = new DmsMessage();
        message.setBody("hhaa".getBytes());
        result.setMessage(message);
        result.setHandler("handlerMock");
        results.add(result);
        return results;
    }

    /**
     * Returns a commit result with a fail count of zero, which the commit methods map to a 200
     * response.
     */
    private static DmsCommitResult mockCommit() {
        DmsCommitResult result = new DmsCommitResult();
        result.setFail(0);
        return result;
    }
}
