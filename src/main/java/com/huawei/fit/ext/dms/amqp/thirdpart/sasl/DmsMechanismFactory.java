/*
 * Creates DMS SASL mechanisms for Qpid, giving each one the three field names last stored by init;
 * if init has not run, every mechanism gets null names.
 */
package com.huawei.fit.ext.dms.amqp.thirdpart.sasl;

import org.apache.qpid.jms.sasl.Mechanism;
import org.apache.qpid.jms.sasl.MechanismFactory;

/**
 * DMS SASL机制工厂，Qpid按名称DMS查找
 * @ClassName: DmsMechanismFactory
 */
public class DmsMechanismFactory implements MechanismFactory {
    /**
     * Volatile so that names set by init on one thread are seen by mechanisms created on another.
     */
    private static volatile String akKey;

    private static volatile String skKey;

    private static volatile String projectIdKey;

    /**
     * Sets the field names that the mechanism's initial response uses.
     */
    public static void init(String akKey, String skKey, String projectIdKey) {
        DmsMechanismFactory.akKey = akKey;
        DmsMechanismFactory.skKey = skKey;
        DmsMechanismFactory.projectIdKey = projectIdKey;
    }

    @Override
    public Mechanism createMechanism() {
        return new DmsMechanism(akKey, skKey, projectIdKey);
    }
}
