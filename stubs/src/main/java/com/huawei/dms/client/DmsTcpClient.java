// Stand-in for the message service's TCP client: its connection to dms.server.ip:dms.server.port, one JSON line a call each way.
package com.huawei.dms.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dms.client.config.DmsClientConfig;
import com.huawei.dms.client.exception.DmsClientException;
import com.huawei.dms.protocol.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DmsTcpClient {
    private Socket socket;

    private BufferedReader in;

    private Writer out;

    public void start() {
        try {
            socket = new Socket(DmsClientConfig.getProperty("dms.server.ip"),
                    Integer.parseInt(DmsClientConfig.getProperty("dms.server.port")));
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DmsClientException("Cannot connect to the DMS server", e);
        }
    }

    public void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new DmsClientException("Cannot close the DMS connection", e);
        }
    }

    /** Sends the request built of name and value pairs; answers its result, or throws its error. */
    protected <T> T call(TypeReference<T> type, Object... pairs) {
        Map<String, Object> request = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            request.put((String) pairs[i], pairs[i + 1]);
        }
        try {
            out.write(JsonUtils.MAPPER.writeValueAsString(request) + "\n");
            out.flush();
            String line = in.readLine();
            if (line == null) {
                throw new DmsClientException("The DMS server closed the connection");
            }
            JsonNode answer = JsonUtils.MAPPER.readTree(line);
            if (answer.hasNonNull("error")) {
                throw new DmsClientException(answer.get("error").asText());
            }
            return JsonUtils.MAPPER.convertValue(answer.get("result"), type);
        } catch (IOException e) {
            throw new DmsClientException("DMS request failed", e);
        }
    }
}
