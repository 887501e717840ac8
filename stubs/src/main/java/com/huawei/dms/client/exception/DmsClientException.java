// Stand-in for the message service's TCP client: its error.
package com.huawei.dms.client.exception;

public class DmsClientException extends RuntimeException {
    public DmsClientException(String message) {
        super(message);
    }

    public DmsClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
