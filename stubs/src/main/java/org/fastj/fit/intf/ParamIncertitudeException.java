// Stand-in for the test framework host: thrown when a call's parameter can't be given a value.
package org.fastj.fit.intf;

public class ParamIncertitudeException extends Exception {
    public ParamIncertitudeException(String message) {
        super(message);
    }
}
