/*
 * Scans each given class for declared methods whose name ends in Function and whose parameters are
 * all primitives, String or String[]. Each match is registered with CallUtil as a DmsCall named
 * dms_ plus the name without the suffix. Methods failing either check are skipped, and each
 * unsuitable parameter is logged.
 */
package com.huawei.fit.ext.dms;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import org.fastj.fit.fcall.CallUtil;
import org.fastj.fit.log.LogUtil;

/**
 * 注册DMS的function列表
 */
public class DmsFunctionRegister {
    private static final String REGISTER_PREFIX = "dms_";

    private static final String FUNCTION_SUFFIX = "Function";

    /**
     * 注册DMS function列表，将各个function注册到call池中
     * @param functionClasses 包含xxxFunction方法的类列表
     */
    public static void register(List<Class<?>> functionClasses) {
        for (Class<?> cls : functionClasses) {
            registerFunctionClass(cls);
        }
    }

    private static void registerFunctionClass(Class<?> cls) {
        String clsName = cls.getName();
        LogUtil.info("Start register dms functions : {}", clsName);

        for (Method method : cls.getDeclaredMethods()) {
            String name = method.getName();
            if (!name.endsWith(FUNCTION_SUFFIX)
                    || !checkFunctionParamsType(name, method.getParameterTypes())) {
                continue;
            }

            // 截取出xxxFunction中的xxx，作为注册方法的名字
            name = REGISTER_PREFIX + name.substring(0, name.length()
                    - FUNCTION_SUFFIX.length());

            // For example, amqpClientInitFunction becomes dms_amqpClientInit; the static flag
            // tells DmsCall whether it must create an instance.
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            CallUtil.regist(new DmsCall(name, cls, method, isStatic));
        }
    }

    private static boolean checkFunctionParamsType(String methodName, Class<?>[] paramTypes) {
        boolean isValid = true;
        // Every parameter is checked rather than stopping at the first bad one, so each unsuitable
        // type gets its own log line.
        for (Class<?> paramType : paramTypes) {
            if (!paramType.isPrimitive()
                    && paramType != String.class
                    && paramType != String[].class) {
                LogUtil.error("Has Not String, String[] or primitive parameter and will be skipped : {} ----> {}", methodName, paramType.getName());
                isValid = false;
            }
        }

        return isValid;
    }
}
