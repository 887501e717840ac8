// Stand-in for the test framework host: the text helpers a call uses on its arguments.
package org.fastj.fit.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fastj.fit.intf.ParameterTable;

public class StringUtil {
    private static final Pattern PARAM = Pattern.compile("\\$\\{([^}]*)}");

    /** Splits at commas and trims each part; blank text gives no arguments. */
    public static String[] readFuncParam(String argStr) {
        if (argStr == null || argStr.trim().isEmpty()) {
            return new String[0];
        }
        String[] args = argStr.split(",", -1);
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].trim();
        }
        return args;
    }

    /** Replaces each ${name} with the table's value; a name the table lacks stays as it is. */
    public static String expend(String text, ParameterTable table) {
        Matcher matcher = PARAM.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = table.get(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(sb).toString();
    }
}
