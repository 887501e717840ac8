// Stand-in for the test framework host: the context of one test step.
package org.fastj.fit.intf;

public class TContext {
}
