// Stand-in for the message service's TCP client: a commit of several handlers.
package com.huawei.dms.protocol.consume.entity;

import java.util.List;

public class DmsCommitRequest {
    private List<DmsCommitItem> message;

    public void setMessage(List<DmsCommitItem> message) {
        this.message = message;
    }
}
