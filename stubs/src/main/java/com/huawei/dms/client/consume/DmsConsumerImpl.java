// Stand-in for the message service's TCP client: a consumer over its TCP connection.
package com.huawei.dms.client.consume;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.dms.client.DmsTcpClient;
import com.huawei.dms.client.entity.DmsConsumeResult;
import com.huawei.dms.protocol.consume.entity.ConsumeMode;
import com.huawei.dms.protocol.consume.entity.DmsCommitRequest;
import com.huawei.dms.protocol.consume.entity.DmsCommitResult;

import java.util.List;

public class DmsConsumerImpl extends DmsTcpClient implements DmsConsumer {
    private ConsumeMode consumeMode;

    private String consumeId;

    private boolean autoCommit;

    @Override
    public void setConsumeMode(ConsumeMode consumeMode) {
        this.consumeMode = consumeMode;
    }

    @Override
    public void setConsumeId(String consumeId) {
        this.consumeId = consumeId;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    @Override
    public List<DmsConsumeResult> consume(String queueId, String groupId) {
        return call(new TypeReference<List<DmsConsumeResult>>() { }, "op", "consume", "queueId", queueId,
                "groupId", groupId, "mode", consumeMode, "consumeId", consumeId, "autoCommit", autoCommit);
    }

    @Override
    public DmsCommitResult commit(String queueId, String groupId, DmsCommitRequest request) {
        return call(new TypeReference<DmsCommitResult>() { }, "op", "commit", "queueId", queueId,
                "groupId", groupId, "request", request);
    }
}
