// Stand-in for the message service's TCP client: a producer.
package com.huawei.dms.client.produce;

import com.huawei.dms.client.entity.DmsMessage;
import com.huawei.dms.protocol.produce.DmsProduceResult;

import java.util.List;

public interface DmsProducer {
    void start();

    void stop();

    List<DmsProduceResult> produce(String queueId, List<DmsMessage> messages);
}
