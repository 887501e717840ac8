// Stand-in for the message service's TCP client: a producer over its TCP connection.
package com.huawei.dms.client.produce;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.dms.client.DmsTcpClient;
import com.huawei.dms.client.entity.DmsMessage;
import com.huawei.dms.protocol.produce.DmsProduceResult;

import java.util.List;

public class DmsProducerImpl extends DmsTcpClient implements DmsProducer {
    @Override
    public List<DmsProduceResult> produce(String queueId, List<DmsMessage> messages) {
        return call(new TypeReference<List<DmsProduceResult>>() { }, "op", "produce", "queueId", queueId,
                "messages", messages);
    }
}
