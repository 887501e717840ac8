// Stand-in for the test framework host: a call that a test line runs by name.
package org.fastj.fit.intf;

public interface IFuncCall {
    String name();

    FuncResponse run(TContext ctx, ParameterTable table, String argStr)
            throws ParamIncertitudeException, DataInvalidException;
}
