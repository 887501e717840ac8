// Stand-in for the message service's TCP client: how a consumer reads; without one it reads as its group.
package com.huawei.dms.protocol.consume.entity;

public enum ConsumeMode {
    BROADCAST_EARLIEST
}
