package com.huawei.fit.ext.dms.common;

import java.util.HashMap;
import java.util.Map;

import org.fastj.fit.log.LogUtil;

/**
 * DMS工具类的基类
 * @ClassName: DmsUtils
 */
public class DmsUtils {
    /**
     * The response of a call: httpcode holds the code as text, phrase the message.
     */
    public static Map<String, Object> constructResponse(int code, String phrase) {
        Map<String, Object> response = new HashMap<>();
        response.put("httpcode", String.valueOf(code));
        response.put("phrase", phrase);
        return response;
    }

    /**
     * The same response with extra's entries beside httpcode and phrase.
     */
    public static Map<String, Object> constructResponse(int code, String phrase, Map<String, Object> extra) {
        Map<String, Object> response = constructResponse(code, phrase);
        response.putAll(extra);
        return response;
    }

    /**
     * Closes quietly: null is skipped and a failure is only logged.
     */
    public static void streamClose(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtil.error("Close {} fail: ", e, closeable);
        }
    }
}
