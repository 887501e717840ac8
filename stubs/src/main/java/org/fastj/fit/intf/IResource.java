// Stand-in for the test framework host: content that TSysInit.addResource serves in place of a plug-in's jar entry.
package org.fastj.fit.intf;

import java.io.InputStream;

public interface IResource {
    InputStream openStream();
}
