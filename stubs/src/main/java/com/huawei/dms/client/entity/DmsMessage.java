// Stand-in for the message service's TCP client: a message.
package com.huawei.dms.client.entity;

public class DmsMessage {
    private byte[] body;

    private long delayTime;

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }
}
