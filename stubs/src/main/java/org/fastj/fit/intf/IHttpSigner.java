// Stand-in for the test framework host: a request signer, the class the host loads from a plug-in.
package org.fastj.fit.intf;

import java.util.Map;

public interface IHttpSigner {
    String name();

    String sign(String method, String url, String content, Map<String, String> headers, ParameterTable table,
            String... args);
}
