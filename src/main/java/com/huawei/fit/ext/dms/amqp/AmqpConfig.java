package com.huawei.fit.ext.dms.amqp;

import com.huawei.dms.client.exception.DmsClientException;

import java.net.URL;

/**
 * AMQP配置类
 * @ClassName: AmqpConfig
 */
public class AmqpConfig {
    /* jndi配置文件 */
    public static final String AMQP_JNDI_CONFIG_FILE = "jndi.properties";
    
    /* mechanism配置文件 */
    public static final String DMS_MECHANISM_FILE = "META-INF/services/org/apache/qpid/jms/sasl/DMS";

    /* ak */
    private static String accessKey;
    
    /* sk */
    private static String secretKey;
    
    /* projectId */
    private static String projectId;
    
    /* server */
    private static String amqpServer;
    
    /* queueId */
    private static String queueId;
    
    /* groupId */
    private static String groupId;

    /**
     * @return the accessKey
     */
    public static String getAccessKey() {
        return accessKey;
    }

    /**
     * @param accessKey the accessKey to set
     */
    public static void setAccessKey(String accessKey) {
        // All settings are static and shared by the whole JVM. Each client init overwrites them
        // for every later caller.
        AmqpConfig.accessKey = accessKey;
    }

    /**
     * @return the secretKey
     */
    public static String getSecretKey() {
        return secretKey;
    }

    /**
     * @param secretKey the secretKey to set
     */
    public static void setSecretKey(String secretKey) {
        AmqpConfig.secretKey = secretKey;
    }

    /**
     * @return the projectId
     */
    public static String getProjectId() {
        return projectId;
    }

    /**
     * @param projectId the projectId to set
     */
    public static void setProjectId(String projectId) {
        AmqpConfig.projectId = projectId;
    }

    /**
     * @return the amqpServer
     */
    public static String getAmqpServer() {
        return amqpServer;
    }

    /**
     * @param amqpServer the amqpServer to set
     */
    public static void setAmqpServer(String amqpServer) {
        AmqpConfig.amqpServer = amqpServer;
    }

    /**
     * @return the queueId
     */
    public static String getQueueId() {
        return queueId;
    }

    /**
     * @param queueId the queueId to set
     */
    public static void setQueueId(String queueId) {
        AmqpConfig.queueId = queueId;
    }

    /**
     * @return the groupId
     */
    public static String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public static void setGroupId(String groupId) {
        AmqpConfig.groupId = groupId;
    }

    /**
     * 获取jndi配置文件目录
     * @return String
     */
    public static String getJndiConfig() {
        // The file is looked up through AmqpConfig's class loader. Without it, DmsClientException
        // is thrown. A jar resource URL "jar:file:/a.jar!/jndi.properties" gives the path
        // "file:/a.jar!/jndi.properties".
        URL jndiConfigUrl = AmqpConfig.class.getClassLoader().getResource(AMQP_JNDI_CONFIG_FILE);
        if (jndiConfigUrl == null) {
            throw new DmsClientException("Cannot find jndi configuration file");
        }

        return jndiConfigUrl.getPath();
    }

    /**
     * 获取mechanism配置文件目录
     * @return String
     */
    public static String getDmsMechanismConfig() {
        // Same lookup and failure rule as getJndiConfig, for the mechanism file.
        URL mechanismConfigUrl = AmqpConfig.class.getClassLoader().getResource(DMS_MECHANISM_FILE);
        if (mechanismConfigUrl == null) {
            throw new DmsClientException("Cannot find mechanism configuration file");
        }

        return mechanismConfigUrl.getPath();
    }
}
