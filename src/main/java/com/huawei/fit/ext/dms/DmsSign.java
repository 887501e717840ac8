/*
 * Acts as a placeholder signer whose real work is its static initialiser: loading the class
 * registers the functions of the Kafka, TCP and AMQP utility classes. sign leaves the request
 * untouched and returns a constant.
 */
package com.huawei.fit.ext.dms;

import com.huawei.fit.ext.dms.amqp.AmqpUtils;
import com.huawei.fit.ext.dms.kafka.DmsKafkaUtils;
import com.huawei.fit.ext.dms.tcp.DmsTcpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.fastj.fit.intf.IHttpSigner;
import org.fastj.fit.intf.ParameterTable;
import org.fastj.fit.log.LogUtil;

/**
 * DMS签名方法
 * @ClassName: DmsSign
 */
public class DmsSign implements IHttpSigner {
    static {
        List<Class<?>> functionsClass = new ArrayList<Class<?>>();
        functionsClass.add(DmsKafkaUtils.class);
        functionsClass.add(DmsTcpUtils.class);
        functionsClass.add(AmqpUtils.class);
        // Registration errors are logged and swallowed, so class loading, and thus this signer,
        // still succeeds.
        try {
            DmsFunctionRegister.register(functionsClass);
        } catch (Throwable t) {
            LogUtil.error("Register dms functions failed : ", t);
        }
    }
    
    @Override
    public String name() {
        return "dms_sign";
    }

    @Override
    public String sign(String method, String url, String content,
            Map<String, String> headers, ParameterTable table,
            String... args) {
        return "SIGN_NO_RETURN";
    }
}
