/*
 * Extends Qpid's JNDI context factory so that each environment entry whose key starts with sasl.
 * is also bound, as text, under the key without that prefix; the Qpid factory does the rest.
 */
package com.huawei.fit.ext.dms.amqp;

import java.util.Hashtable;
import java.util.Map;

import org.apache.qpid.jms.jndi.JmsInitialContextFactory;
import org.apache.qpid.jms.jndi.ReadOnlyContext;

/**
 * jndi.properties指定的JNDI工厂：在Qpid的绑定之外，把每个sasl.<name>按字符串绑定到<name>
 * @ClassName: DmsInitialContextFactory
 */
public class DmsInitialContextFactory extends JmsInitialContextFactory {
    private static final String SASL_KEY_PREFIX = "sasl.";

    @Override
    protected ReadOnlyContext createContext(Hashtable<Object, Object> environment, Map<String, Object> bindings) {
        for (Map.Entry<Object, Object> entry : environment.entrySet()) {
            String key = entry.getKey().toString();
            if (key.startsWith(SASL_KEY_PREFIX)) {
                // For example, sasl.akKey=x is bound as akKey=x, replacing any binding already
                // under that name; Hashtable holds no null keys or values, so toString cannot
                // fail.
                bindings.put(key.substring(SASL_KEY_PREFIX.length()), entry.getValue().toString());
            }
        }
        return super.createContext(environment, bindings);
    }
}
