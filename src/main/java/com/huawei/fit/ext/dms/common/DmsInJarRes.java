package com.huawei.fit.ext.dms.common;

import java.io.InputStream;

import org.fastj.fit.intf.IResource;

/**
 * 插件jar包中的资源文件
 * @ClassName: DmsInJarRes
 */
public class DmsInJarRes extends DmsUtils implements IResource {
    private final String file;

    public DmsInJarRes(String file) {
        this.file = file;
    }

    /**
     * Reads the file through the thread's context class loader, which DmsCall sets to this
     * extension's loader during calls.
     */
    @Override
    public InputStream openStream() {
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(file);
    }
}
