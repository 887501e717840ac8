/*
 * Supplies the JNDI properties resource with its credential, queue, topic and connection-factory
 * lines rewritten from the current AmqpConfig values. openStream reads the packaged file, passes
 * each line through readOneLine and returns the result as an in-memory stream; an IOException
 * yields null.
 */
package com.huawei.fit.ext.dms.amqp;

import com.huawei.fit.ext.dms.common.DmsInJarRes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @ClassName: DmsJndiInJarRes
 */
public class DmsJndiInJarRes extends DmsInJarRes {
    public static final String PROJECT_ID = "sasl.project";

    public static final String ACCESS_KEY = "sasl.ak";

    public static final String SECRET_KEY = "sasl.sk";

    public static final String CONNECTION_FACTORY_KEY = "connectionfactory.myFactoryLookup";

    public static final String QUEUE_ID_KEY = "queue.myQueueLookup";

    public static final String GROUP_ID_KEY = "queue.myGroupLookup";
    
    public static final String TOPIC_KEY = "topic.myTopicLookup";

    public DmsJndiInJarRes() {
        super(AmqpConfig.AMQP_JNDI_CONFIG_FILE);
    }

    @Override
    public InputStream openStream() {
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            // Uses the context loader, which DmsCall sets to its own class loader while a function
            // runs.
            stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(AmqpConfig.AMQP_JNDI_CONFIG_FILE);
            reader = new BufferedReader(new InputStreamReader(stream));

            String line = reader.readLine();
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                sb.append(readOneLine(line)).append(System.getProperty("line.separator"));

                line = reader.readLine();
            }

            // Both reading and this encoding use the platform default charset.
            return new ByteArrayInputStream(sb.toString().getBytes());
        } catch (IOException e) {
            return null;
        } finally {
            streamClose(stream);
            streamClose(reader);
        }
    }

    /**
     * A line whose trimmed text starts with a known key is replaced with key=value built from
     * AmqpConfig; any other line is kept as read, leading whitespace included. Group and topic
     * lines both become access key, group.id and group id joined by slashes.
     */
    private String readOneLine(String line) {
        String prettyString = line.trim();

        String newLine = line;

        if (prettyString.startsWith(PROJECT_ID)) {
            newLine = PROJECT_ID + "=" + AmqpConfig.getProjectId();
        } else if (prettyString.startsWith(ACCESS_KEY)) {
            newLine = ACCESS_KEY + "=" + AmqpConfig.getAccessKey();
        } else if (prettyString.startsWith(SECRET_KEY)) {
            newLine = SECRET_KEY + "=" + AmqpConfig.getSecretKey();
        } else if (prettyString.startsWith(QUEUE_ID_KEY)) {
            newLine = QUEUE_ID_KEY + "=" + AmqpConfig.getQueueId();
        } else if (prettyString.startsWith(GROUP_ID_KEY)) {
            newLine = GROUP_ID_KEY + "=" + AmqpConfig.getAccessKey() + "/" + "group.id" + "/" + AmqpConfig.getGroupId();
        } else if (prettyString.startsWith(TOPIC_KEY)) {
            newLine = TOPIC_KEY + "=" + AmqpConfig.getAccessKey() + "/" + "group.id" + "/" + AmqpConfig.getGroupId();
        } else if (prettyString.startsWith(CONNECTION_FACTORY_KEY)) {
            int index = prettyString.indexOf('?');
            newLine = CONNECTION_FACTORY_KEY + "=amqps://" + AmqpConfig.getAmqpServer()
                + prettyString.substring(index);
        }

        return newLine;
    }
}
