// Stand-in for the test framework host: the pool of calls that test lines run by name.
package org.fastj.fit.fcall;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.fastj.fit.intf.IFuncCall;

public class CallUtil {
    private static final Map<String, IFuncCall> CALLS = new ConcurrentHashMap<>();

    public static void regist(IFuncCall call) {
        CALLS.put(call.name(), call);
    }

    public static IFuncCall getCall(String name) {
        return CALLS.get(name);
    }

    public static Set<String> names() {
        return new TreeSet<>(CALLS.keySet());
    }
}
