// Stand-in for the message service's AMQP 1.0 endpoint over TLS, on proton-j: SASL mechanism DMS, queues in memory.
package stubs.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.qpid.proton.amqp.messaging.Accepted;
import org.apache.qpid.proton.engine.Collector;
import org.apache.qpid.proton.engine.Connection;
import org.apache.qpid.proton.engine.Delivery;
import org.apache.qpid.proton.engine.EndpointState;
import org.apache.qpid.proton.engine.Event;
import org.apache.qpid.proton.engine.Link;
import org.apache.qpid.proton.engine.Receiver;
import org.apache.qpid.proton.engine.Sasl;
import org.apache.qpid.proton.engine.SaslListener;
import org.apache.qpid.proton.engine.Sender;
import org.apache.qpid.proton.engine.Transport;

/**
 * Arguments: the port, a PKCS12 key store, its password, and groupId=queueId pairs for the
 * consumer groups it knows. Listens on 127.0.0.1, a thread a connection.
 */
public class AmqpServerStub {
    private static final EnumSet<EndpointState> ACTIVE = EnumSet.of(EndpointState.ACTIVE);

    private final Map<String, List<byte[]>> queues = new HashMap<>();

    private final Map<String, String> groupQueues = new ConcurrentHashMap<>();

    /** The messages of its queue, by index, that each group has been handed and not given back. */
    private final Map<String, Set<Integer>> groupsHad = new HashMap<>();

    public static void main(String[] args) throws Exception {
        String[] groups = new String[args.length - 3];
        System.arraycopy(args, 3, groups, 0, groups.length);
        int port = start(Integer.parseInt(args[0]), args[1], args[2], groups);
        System.out.println("AMQP server stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts serving on port (0: any free one) and answers the port. */
    public static int start(int port, String keyStore, String password, String... groups) throws Exception {
        AmqpServerStub server = new AmqpServerStub();
        for (String group : groups) {
            String[] pair = group.split("=", 2);
            server.groupQueues.put(pair[0], pair[1]);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return TcpServerStub.acceptEach(tls.getServerSocketFactory().createServerSocket(port, 50,
                InetAddress.getByName("127.0.0.1")), server::serve);
    }

    private void serve(Socket socket) {
        Transport transport = Transport.Factory.create();
        Sasl sasl = transport.sasl();
        sasl.server();
        sasl.setMechanisms("DMS");
        sasl.setListener(new DmsSaslListener());
        Connection connection = Connection.Factory.create();
        Collector collector = Collector.Factory.create();
        connection.collect(collector);
        transport.bind(connection);
        byte[] buf = new byte[65536];
        try (Socket s = socket) {
            s.setSoTimeout(100);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (transport.pending() >= 0) {
                int n;
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException e) {
                    n = 0;
                }
                if (n < 0) {
                    transport.close_tail();
                }
                for (int off = 0; off < n;) {
                    int size = Math.min(transport.capacity(), n - off);
                    transport.tail().put(buf, off, size);
                    transport.process();
                    off += size;
                }
                for (Event event; (event = collector.peek()) != null; collector.pop()) {
                    handle(event);
                }
                handOut(connection);
                transport.tick(System.currentTimeMillis());
                for (int pending; (pending = transport.pending()) > 0; transport.pop(pending)) {
                    ByteBuffer head = transport.head();
                    byte[] bytes = new byte[pending];
                    head.get(bytes);
                    out.write(bytes);
                }
                out.flush();
            }
        } catch (Exception e) {
            System.err.println("AMQP server stand-in: connection ended: " + e);
        }
    }

    /** Opens what the client opens, closes what it closes, and stores what it sends. */
    private void handle(Event event) {
        switch (event.getType()) {
            case CONNECTION_REMOTE_OPEN:
                event.getConnection().open();
                break;
            case CONNECTION_REMOTE_CLOSE:
                event.getConnection().close();
                break;
            case SESSION_REMOTE_OPEN:
                event.getSession().open();
                break;
            case SESSION_REMOTE_CLOSE:
                event.getSession().close();
                break;
            case LINK_REMOTE_OPEN:
                Link link = event.getLink();
                link.setSource(link.getRemoteSource());
                link.setTarget(link.getRemoteTarget());
                link.open();
                if (link instanceof Receiver) {
                    ((Receiver) link).flow(100);
                }
                break;
            case LINK_REMOTE_DETACH:
                event.getLink().detach();
                break;
            case LINK_REMOTE_CLOSE:
                event.getLink().close();
                break;
            case DELIVERY:
                Delivery delivery = event.getDelivery();
                if (delivery.getLink() instanceof Receiver && delivery.isReadable() && !delivery.isPartial()) {
                    Receiver receiver = (Receiver) delivery.getLink();
                    byte[] message = new byte[delivery.available()];
                    receiver.recv(message, 0, message.length);
                    receiver.advance();
                    synchronized (queues) {
                        queues.computeIfAbsent(receiver.getTarget().getAddress(), key -> new ArrayList<>()).add(message);
                    }
                    delivery.disposition(Accepted.getInstance());
                    delivery.settle();
                    receiver.flow(1);
                } else if (delivery.getLink() instanceof Sender && delivery.getRemoteState() != null) {
                    // A message the client doesn't accept, such as one it prefetched and released, goes back to the group.
                    if (!(delivery.getRemoteState() instanceof Accepted)) {
                        synchronized (queues) {
                            groupHad(delivery.getLink()).remove(delivery.getContext());
                        }
                    }
                    delivery.settle();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands each link the client receives on from "ak/group.id/groupId" the messages its group
     * hasn't had, as its credit allows.
     */
    private void handOut(Connection connection) {
        for (Link link = connection.linkHead(ACTIVE, ACTIVE); link != null; link = link.next(ACTIVE, ACTIVE)) {
            if (!(link instanceof Sender) || link.getRemoteSource() == null) {
                continue;
            }
            synchronized (queues) {
                List<byte[]> queue = queues.getOrDefault(groupQueues.get(groupOf(link)), new ArrayList<>());
                Set<Integer> had = groupHad(link);
                for (int i = 0; link.getCredit() > 0 && i < queue.size(); i++) {
                    if (had.add(i)) {
                        Sender sender = (Sender) link;
                        Delivery delivery = sender.delivery(String.valueOf(i).getBytes(StandardCharsets.UTF_8));
                        delivery.setContext(i);
                        sender.send(queue.get(i), 0, queue.get(i).length);
                        sender.advance();
                    }
                }
            }
            // A client that asks to drain is told, with the rest of its credit, that nothing more is there.
            link.drained();
        }
    }

    private static String groupOf(Link link) {
        String address = link.getRemoteSource().getAddress();
        return address.substring(address.lastIndexOf('/') + 1);
    }

    private Set<Integer> groupHad(Link link) {
        return groupsHad.computeIfAbsent(groupOf(link), key -> new HashSet<>());
    }

    /** Succeeds for an initial response "ak=..&sk=..&projectId=.." with none of the three empty. */
    private static class DmsSaslListener implements SaslListener {
        @Override
        public void onSaslInit(Sasl sasl, Transport transport) {
            byte[] response = new byte[sasl.pending()];
            sasl.recv(response, 0, response.length);
            Map<String, String> fields = new HashMap<>();
            for (String field : new String(response, StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                fields.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            boolean valid = true;
            for (String key : new String[] {"ak", "sk", "projectId"}) {
                valid &= !fields.getOrDefault(key, "").isEmpty();
            }
            // Only the presence of the three fields is checked. Any non-empty AK, SK and project
            // id pass here, unlike the message service, which authenticates the keys it is given.
            sasl.done(valid ? Sasl.SaslOutcome.PN_SASL_OK : Sasl.SaslOutcome.PN_SASL_AUTH);
        }

        @Override
        public void onSaslMechanisms(Sasl sasl, Transport transport) {
        }

        @Override
        public void onSaslChallenge(Sasl sasl, Transport transport) {
        }

        @Override
        public void onSaslResponse(Sasl sasl, Transport transport) {
        }

        @Override
        public void onSaslOutcome(Sasl sasl, Transport transport) {
        }
    }
}
