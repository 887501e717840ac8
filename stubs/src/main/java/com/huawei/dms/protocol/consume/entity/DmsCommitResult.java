// Stand-in for the message service's TCP client: the outcome of a commit.
package com.huawei.dms.protocol.consume.entity;

public class DmsCommitResult {
    private int fail;

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }
}
