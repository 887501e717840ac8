// Stand-in for the message service's TCP client: a consumed message and the handler that commits it.
package com.huawei.dms.client.entity;

public class DmsConsumeResult {
    private String handler;

    private DmsMessage message;

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setMessage(DmsMessage message) {
        this.message = message;
    }
}
