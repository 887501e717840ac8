// Stand-in for the message service's TCP server: queues held in memory, one JSON line a request and an answer.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.dms.protocol.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Arguments: the port and the names of the queues it holds. Listens on 127.0.0.1. */
public class TcpServerStub {
    private final Map<String, List<Message>> queues = new HashMap<>();

    /** Keyed by queue and group, or by queue and consume id for a broadcast reader. */
    private final Map<String, Reader> readers = new HashMap<>();

    private static class Message {
        private final JsonNode body;

        private final long visibleAt;

        Message(JsonNode body, long visibleAt) {
            this.body = body;
            this.visibleAt = visibleAt;
        }
    }

    private static class Reader {
        private final Set<Integer> handed = new HashSet<>();

        private final Map<String, Integer> handlers = new HashMap<>();
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("TCP server stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts serving on port (0: any free one) and answers the port. */
    public static int start(int port, String... queueIds) throws IOException {
        TcpServerStub server = new TcpServerStub();
        for (String queueId : queueIds) {
            server.queues.put(queueId, new ArrayList<>());
        }
        return acceptEach(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), server::serve);
    }

    /** Serves each accepted connection on a thread of its own, and answers the bound port. */
    static int acceptEach(ServerSocket serverSocket, Consumer<Socket> connectionHandler) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> connectionHandler.accept(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line; (line = in.readLine()) != null;) {
                ObjectNode answer = JsonUtils.MAPPER.createObjectNode();
                try {
                    answer.set("result", handle(JsonUtils.MAPPER.readTree(line)));
                } catch (IllegalArgumentException e) {
                    answer.put("error", e.getMessage());
                }
                out.write(answer + "\n");
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("TCP server stand-in: connection ended: " + e);
        }
    }

    private synchronized JsonNode handle(JsonNode request) {
        String op = request.path("op").asText();
        String queueId = request.path("queueId").asText();
        List<Message> queue = queues.get(queueId);
        long now = System.currentTimeMillis();
        ArrayNode results = JsonUtils.MAPPER.createArrayNode();
        if ("produce".equals(op)) {
            for (JsonNode message : request.path("messages")) {
                ObjectNode result = results.addObject();
                if (queue == null) {
                    result.put("state", "FAIL").put("error", "No such queue: " + queueId);
                } else {
                    queue.add(new Message(message, now + message.path("delayTime").asLong()));
                    result.put("state", "SUCCESS");
                }
            }
            return results;
        }
        if (queue == null) {
            throw new IllegalArgumentException("No such queue: " + queueId);
        }
        boolean broadcast = "BROADCAST_EARLIEST".equals(request.path("mode").asText());
        Reader reader = readers.computeIfAbsent(queueId + (broadcast ? "#" + request.path("consumeId").asText()
                : "/" + request.path("groupId").asText()), key -> new Reader());
        if ("consume".equals(op)) {
            for (int i = 0; i < queue.size(); i++) {
                if (reader.handed.contains(i) || queue.get(i).visibleAt > now) {
                    continue;
                }
                reader.handed.add(i);
                ObjectNode result = results.addObject();
                result.set("message", queue.get(i).body);
                if (!request.path("autoCommit").asBoolean()) {
                    String handler = UUID.randomUUID().toString();
                    reader.handlers.put(handler, i);
                    result.put("handler", handler);
                }
            }
            return results;
        }
        if (!"commit".equals(op)) {
            throw new IllegalArgumentException("Unknown request: " + op);
        }
        int fail = 0;
        for (JsonNode item : request.path("request").path("message")) {
            Integer index = reader.handlers.remove(item.path("handler").asText());
            if (index == null) {
                fail++;
            } else if (item.path("redeliver").asBoolean()) {
                reader.handed.remove(index);
            }
        }
        return JsonUtils.MAPPER.createObjectNode().put("fail", fail);
    }
}
