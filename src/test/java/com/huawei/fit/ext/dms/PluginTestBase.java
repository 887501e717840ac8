/*
 * Gives the integration tests helpers over one shared table: load the jar named by the plugin.jar
 * system property with DmsSign as signer, run a call by name, and read its httpcode.
 */
package com.huawei.fit.ext.dms;

import org.fastj.fit.fcall.CallUtil;
import org.fastj.fit.intf.FuncResponse;
import org.fastj.fit.intf.IHttpSigner;
import org.fastj.fit.intf.ParameterTable;
import org.fastj.fit.intf.TContext;
import org.fastj.fit.tool.Runner;

/**
 * Loads the built plug-in jar as the runner does, and runs its calls by name.
 */
abstract class PluginTestBase {
    /**
     * Shared by every test class, so values put here stay for later calls.
     */
    static final ParameterTable TABLE = new ParameterTable();

    static IHttpSigner load() throws Exception {
        return Runner.load(System.getProperty("plugin.jar"), DmsSign.class.getName());
    }

    static FuncResponse call(String name, String args) throws Exception {
        return CallUtil.getCall(name).run(new TContext(), TABLE, args);
    }

    static String httpcode(FuncResponse response) {
        return (String) response.getEntity().get("httpcode");
    }
}
