package com.huawei.fit.ext.dms.amqp.thirdpart.sasl;

import java.nio.charset.StandardCharsets;
import java.security.Principal;

import org.apache.qpid.jms.sasl.AbstractMechanism;

/**
 * DMS SASL机制
 * @ClassName: DmsMechanism
 */
public class DmsMechanism extends AbstractMechanism {
    private final String akKey;

    private final String skKey;

    private final String projectIdKey;

    public DmsMechanism(String akKey, String skKey, String projectIdKey) {
        this.akKey = akKey;
        this.skKey = skKey;
        this.projectIdKey = projectIdKey;
    }

    @Override
    public int getPriority() {
        return PRIORITY.HIGHEST.getValue();
    }

    @Override
    public String getName() {
        return "DMS";
    }

    /**
     * The username is the project id and the password the AK and the SK joined by a NUL
     * character; the response is "ak=..&sk=..&projectId=.." under the field names set in init.
     */
    @Override
    public byte[] getInitialResponse() {
        String[] keys = getPassword().split("\0", 2);
        String response = akKey + "=" + keys[0] + "&" + skKey + "=" + (keys.length > 1 ? keys[1] : "") + "&"
                + projectIdKey + "=" + getUsername();
        return response.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getChallengeResponse(byte[] challenge) {
        return EMPTY;
    }

    @Override
    public boolean isApplicable(String username, String password, Principal localPrincipal) {
        return username != null && !username.isEmpty() && password != null && !password.isEmpty();
    }
}
