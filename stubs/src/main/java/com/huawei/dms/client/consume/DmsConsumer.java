// Stand-in for the message service's TCP client: a consumer.
package com.huawei.dms.client.consume;

import com.huawei.dms.client.entity.DmsConsumeResult;
import com.huawei.dms.protocol.consume.entity.ConsumeMode;
import com.huawei.dms.protocol.consume.entity.DmsCommitRequest;
import com.huawei.dms.protocol.consume.entity.DmsCommitResult;

import java.util.List;

public interface DmsConsumer {
    void start();

    void stop();

    void setConsumeMode(ConsumeMode consumeMode);

    void setConsumeId(String consumeId);

    void setAutoCommit(boolean autoCommit);

    List<DmsConsumeResult> consume(String queueId, String groupId);

    DmsCommitResult commit(String queueId, String groupId, DmsCommitRequest request);
}
