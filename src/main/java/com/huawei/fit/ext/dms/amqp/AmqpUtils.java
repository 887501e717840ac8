/*
 * Provides AMQP test functions around a JMS connection factory and JNDI context held in static
 * fields. amqpClientInitFunction must run first: it stores the settings in AmqpConfig, registers
 * rewritten JNDI and mechanism resources with TSysInit, builds the InitialContext and looks up the
 * factory. Until then the other two functions throw IllegalStateException. The sender and receiver
 * each open their own connection, session and endpoint, read project and credentials back from the
 * context, and close all three in a finally block.
 */
package com.huawei.fit.ext.dms.amqp;

import com.huawei.dms.client.exception.DmsClientException;
import com.huawei.fit.ext.dms.amqp.thirdpart.sasl.DmsMechanismFactory;
import com.huawei.fit.ext.dms.common.DmsInJarRes;
import com.huawei.fit.ext.dms.common.DmsUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.jms.CompletionListener;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.fastj.fit.log.LogUtil;
import org.fastj.fit.tool.TSysInit;

/**
 * AMQP工具类
 * @ClassName: AmqpUtils
 */
public class AmqpUtils extends DmsUtils {
    private static final String MY_FACTORY_LOOKUP = "myFactoryLookup";

    private static final String MY_QUEUE_LOOKUP = "myQueueLookup";
    
    private static final String MY_TOPIC_LOOKUP = "myTopicLookup";

    private static final String PROJECT = "project";

    private static final String AK = "ak";

    private static final String SK = "sk";

    /**
     * Volatile and written last during init, so a thread that reads true also sees the context and
     * factory assigned before it.
     */
    private static volatile boolean clientInitSuccess = false;

    private static ConnectionFactory factory = null;

    private static Context context = null;

    /**
     * AMQP的客户端初始化
     * @param        accessKey    用户的AK
     * @param        secretKey    用户的SK
     * @param        projectId    项目ID
     * @param        queueId      队列ID
     * @param        groupId      消费组ID
     * @param        server       服务器地址：端口
     * @return       Map          初始化结果
     * @throws       MalformedURLException 当url格式非法时抛出异常
     * @throws       NamingException        当存在命名等问题时抛出异常
     */
    public static Map<String, Object> amqpClientInitFunction(String accessKey, String secretKey, String projectId,
            String queueId, String groupId, String server) throws MalformedURLException, NamingException {
        AmqpConfig.setAccessKey(accessKey);
        AmqpConfig.setSecretKey(secretKey);
        AmqpConfig.setProjectId(projectId);
        AmqpConfig.setQueueId(queueId);
        AmqpConfig.setGroupId(groupId);
        AmqpConfig.setAmqpServer(server);

        DmsMechanismFactory.init(AK, SK, "projectId");

        // getJndiConfig returns a resource URL's path, which is parsed again as a URL here; a path
        // without a scheme makes this throw MalformedURLException. The JNDI file is served by
        // DmsJndiInJarRes, which fills in the values just stored in AmqpConfig.
        TSysInit.addResource(new URL(AmqpConfig.getJndiConfig()).getPath(), new DmsJndiInJarRes());
        TSysInit.addResource(new URL(AmqpConfig.getDmsMechanismConfig()).getPath(),
                new DmsInJarRes(AmqpConfig.DMS_MECHANISM_FILE));
        
        context = new InitialContext();

        factory = (ConnectionFactory) context.lookup(MY_FACTORY_LOOKUP);

        clientInitSuccess = true;

        return constructResponse(200, "init amqp client success");
    }

    /**
     * AMQP生产者
     * @return    Map 返回生产消息的结果
     * @throws    Exception 当处理过程报错时抛出异常
     */
    public static Map<String, Object> amqpSenderFunction() throws Exception {
        checkInitSuccess();
        // Completion and exception listeners write to this list and the counters from JMS callback
        // threads, hence the synchronized list and atomics.
        List<DmsClientException> dmsExceptions = Collections.synchronizedList(new ArrayList<>());

        AtomicInteger finished = new AtomicInteger(0);
        AtomicInteger failed = new AtomicInteger(0);

        Connection connection = null;
        Session session = null;
        MessageProducer messageProducer = null;
        boolean senderResult;

        Destination queue = (Destination) context.lookup(MY_QUEUE_LOOKUP);
        String projectId = (String) context.lookup(PROJECT);
        String ak = (String) context.lookup(AK);
        String sk = (String) context.lookup(SK);

        try {
            // The password is the access key and secret key joined by a NUL character.
            connection = factory.createConnection(projectId, ak + "\0" + sk);
            // Connection-level errors are collected too, so they appear under exceptions in the
            // response.
            connection.setExceptionListener(exp -> dmsExceptions.add(new DmsClientException(exp.getMessage(), exp)));
            connection.start();

            session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
            messageProducer = session.createProducer(queue);
            int total = 10;
            for (int i = 0; i < total; i++) {
                TextMessage message = session.createTextMessage("Fast unit amqp message " + i);

                // Sends are asynchronous; every callback, success or failure, increments finished,
                // and failures also increment failed.
                messageProducer.send(message, new CompletionListener() {
                    @Override
                    public void onCompletion(Message message) {
                        finished.getAndIncrement();
                    }

                    @Override
                    public void onException(Message message, Exception e) {
                        finished.getAndIncrement();
                        failed.getAndIncrement();
                        dmsExceptions.add(new DmsClientException(e.getMessage(), e));
                        LogUtil.error("produce fail", e);
                    }
                });
            }

            // Polls every five seconds for about sixty; since the check precedes the sleep, the
            // total wait can reach roughly sixty-five seconds.
            long expiredTime = System.currentTimeMillis() + 60000L;
            while (finished.get() < total && System.currentTimeMillis() <= expiredTime) {
                // 消息未全部发送完成且未超时，继续线程等待
                Thread.sleep(5000L);
            }

            // Timing out with sends still pending leaves this false.
            senderResult = finished.get() >= total;
        } finally {
            streamClose(messageProducer);
            streamClose(session);
            streamClose(connection);
        }

        Map<String, Object> map = new HashMap<>(1, 1.0F);
        // For example, 10 finished with 2 failed reports 8 produced and yields a 500 response.
        map.put("produced", finished.get() - failed.get());
        if (!dmsExceptions.isEmpty()) {
            map.put("exceptions", dmsExceptions.stream().map(Throwable::getMessage).collect(Collectors.toList()));
        }

        // Success needs all ten sends completed and none failed.
        return senderResult && failed.get() == 0 ? constructResponse(200, "Produce amqp messages success", map) :
                constructResponse(500, "Produce amqp messages failed", map);
    }

    /**
     * AMQP消费者
     * @param    messageCount    期望读取的消息数量
     * @return   Map             AMQP消费消息的结果
     * @throws   Exception       当处理过程报错时抛出异常
     */
    public static Map<String, Object> amqpReceiveFunction(int messageCount) throws Exception {
        checkInitSuccess();
        Connection connection = null;
        Session session = null;
        MessageConsumer messageConsumer = null;

        int consumed = 0;
        Destination queue = (Destination) context.lookup(MY_TOPIC_LOOKUP);
        String projectId = (String) context.lookup(PROJECT);
        String ak = (String) context.lookup(AK);
        String sk = (String) context.lookup(SK);

        try {
            connection = factory.createConnection(projectId,
                    ak + "\0" + sk);
            connection.setExceptionListener(exp -> new DmsClientException(exp.getMessage(), exp));
            connection.start();

            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            messageConsumer = session.createConsumer(queue);

            long timeout = System.currentTimeMillis() + 300000L;
            // Waits up to five minutes overall, each receive blocking up to ten seconds; a null
            // from receive means that wait expired and the loop tries again.
            while (consumed < messageCount && System.currentTimeMillis() < timeout) {
                Message message = messageConsumer.receive(10 * 1000L);
                if (null == message) {
                    continue;
                }
                consumed++;
            }
        } finally {
            streamClose(messageConsumer);
            streamClose(session);
            streamClose(connection);
        }

        // A messageCount of zero skips the loop and succeeds; reaching the deadline short of the
        // count returns 500 with both numbers.
        return consumed == messageCount ? constructResponse(200, "amqp consume success") :
            constructResponse(500, String.format("consumed %d records, while expected %d records", consumed, messageCount));
    }

    /**
     * 检查AMQP初始化是否成功
     */
    private static void checkInitSuccess() {
        if (!clientInitSuccess) {
            throw new IllegalStateException("Dms Amqp Client has not init, please call dms_amqpClientInit(accessKey, " +
                    "secretKey, projectId, queueId, groupId, server) first.");
        }
    }
}
