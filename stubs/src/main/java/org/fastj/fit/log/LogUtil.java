// Stand-in for the test framework host: its log, written to standard error.
package org.fastj.fit.log;

public class LogUtil {
    public static void info(String format, Object... args) {
        log("INFO", format, args);
    }

    public static void error(String format, Object... args) {
        log("ERROR", format, args);
    }

    /** Each {} takes the next argument that is not a Throwable; each Throwable prints its stack trace. */
    private static void log(String level, String format, Object... args) {
        StringBuilder sb = new StringBuilder(level).append(' ');
        int from = 0;
        int index = format.indexOf("{}");
        for (Object arg : args) {
            if (arg instanceof Throwable || index < 0) {
                continue;
            }
            sb.append(format, from, index).append(arg);
            from = index + 2;
            index = format.indexOf("{}", from);
        }
        System.err.println(sb.append(format.substring(from)));
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                ((Throwable) arg).printStackTrace();
            }
        }
    }
}
