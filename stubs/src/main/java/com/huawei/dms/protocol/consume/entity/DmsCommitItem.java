// Stand-in for the message service's TCP client: one handler to commit.
package com.huawei.dms.protocol.consume.entity;

public class DmsCommitItem {
    private String handler;

    private boolean status;

    private boolean redeliver;

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setRedeliver(boolean redeliver) {
        this.redeliver = redeliver;
    }
}
