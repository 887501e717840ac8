// Stand-in for the test framework host: thrown when a call's arguments don't fit it.
package org.fastj.fit.intf;

public class DataInvalidException extends Exception {
    public DataInvalidException(String message) {
        super(message);
    }
}
