// Stand-in for the message service's TCP client: the outcome of producing one message.
package com.huawei.dms.protocol.produce;

public class DmsProduceResult {
    public enum State {
        SUCCESS, FAIL
    }

    private State state;

    private String error;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getError() {
        return error;
    }
}
