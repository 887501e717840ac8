// Stand-in for the test framework host: the registry of resources it serves in place of plug-in jar entries.
package org.fastj.fit.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fastj.fit.intf.IResource;

public class TSysInit {
    private static final Map<String, byte[]> RESOURCES = new ConcurrentHashMap<>();

    /**
     * From now on res's content is served for the jar entry at path ("/dir/plugin.jar!/name").
     * The content is read here, once: res may read that same entry.
     */
    public static void addResource(String path, IResource res) {
        try (InputStream in = res.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            RESOURCES.put(path, out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] getResource(String path) {
        return RESOURCES.get(path);
    }
}
