// Stand-in for the test framework host: the named text values of a test run.
package org.fastj.fit.intf;

import java.util.HashMap;
import java.util.Map;

public class ParameterTable {
    private final Map<String, String> values = new HashMap<>();

    public void put(String name, String value) {
        values.put(name, value);
    }

    public String get(String name) {
        return values.get(name);
    }
}
