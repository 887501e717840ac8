// Stand-in for the test framework host: what a call answers.
package org.fastj.fit.intf;

import java.util.Map;

public class FuncResponse {
    private int code;

    private Map<String, Object> entity;

    private String request;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, Object> getEntity() {
        return entity;
    }

    public void setEntity(Map<String, Object> entity) {
        this.entity = entity;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
