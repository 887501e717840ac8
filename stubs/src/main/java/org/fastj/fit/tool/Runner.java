// Stand-in for the test framework host: its part that loads a signer from a plug-in jar and runs calls typed one a line.
package org.fastj.fit.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fastj.fit.fcall.CallUtil;
import org.fastj.fit.intf.IFuncCall;
import org.fastj.fit.intf.IHttpSigner;
import org.fastj.fit.intf.ParameterTable;
import org.fastj.fit.intf.TContext;

/**
 * Arguments: the plug-in jar and the signer class. Each line of standard input is either
 * "name=value", a parameter for the table, or "dms_xxx(args)", a call whose response is printed
 * as one JSON line.
 */
public class Runner {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\((.*)\\)");

    public static void main(String[] args) throws Exception {
        load(args[0], args[1]);
        ParameterTable table = new ParameterTable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            Matcher matcher = CALL.matcher(line);
            if (matcher.matches()) {
                IFuncCall call = CallUtil.getCall(matcher.group(1));
                try {
                    System.out.println(call == null ? "Unknown call " + matcher.group(1) + ", known: "
                            + CallUtil.names() : JSONHelper.jsonString(call.run(new TContext(), table, matcher.group(2))));
                } catch (Exception e) {
                    System.out.println(line + " failed: " + e);
                }
            } else if (line.contains("=")) {
                int index = line.indexOf('=');
                table.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        }
    }

    /** Loads the signer through a new plug-in class loader and creates it, as the host does. */
    public static IHttpSigner load(String jar, String signer) throws Exception {
        ClassLoader loader = new PluginClassLoader(new File(jar).toURI().toURL(), Runner.class.getClassLoader());
        return (IHttpSigner) Class.forName(signer, true, loader).getDeclaredConstructor().newInstance();
    }
}
