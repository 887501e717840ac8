package com.huawei.fit.ext.dms.kafka;

import com.huawei.fit.ext.dms.common.DmsUtils;

/**
 * Kafka工具类，尚无xxxFunction方法
 * @ClassName: DmsKafkaUtils
 */
public class DmsKafkaUtils extends DmsUtils {
}
