/*
 * Wraps one reflected method as a named framework function. run splits the argument text and
 * checks the count against the method's parameters. It then expands ${...} references from the
 * parameter table, converts each string to its parameter type and invokes the method. The returned
 * Map goes through a JSON round trip into the response entity with code 0. Any failure during
 * invocation is logged and becomes an entity with httpcode -1 and a message from the exception's
 * cause chain, with code 1000000.
 */
package com.huawei.fit.ext.dms;

import com.huawei.dms.client.exception.DmsClientException;
import com.huawei.dms.protocol.utils.JsonUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.fastj.fit.intf.DataInvalidException;
import org.fastj.fit.intf.FuncResponse;
import org.fastj.fit.intf.IFuncCall;
import org.fastj.fit.intf.ParamIncertitudeException;
import org.fastj.fit.intf.ParameterTable;
import org.fastj.fit.intf.TContext;
import org.fastj.fit.log.LogUtil;
import org.fastj.fit.tool.JSONHelper;
import org.fastj.fit.tool.StringUtil;

/**
 * DMS调用实现
 * 
 */
public class DmsCall implements IFuncCall {
    /* 自定义方法的Function name */
    private String callName;

    /* 定义控制执行方法的对象及方法 */
    private Class<?> targetClass;

    /**
     * Must return a Map<String, Object>, because run casts the result to that type.
     */
    private Method targetMethod;
    
    /**
     * When true the method is invoked with a null target; otherwise every run builds a fresh
     * instance with the no-argument constructor.
     */
    private boolean isStatic;

    public DmsCall(String name, Class<?> cls, Method method, boolean isStatic) {
        this.callName = name;
        this.targetClass = cls;
        this.targetMethod = method;
        this.isStatic = isStatic;
    }

    @Override
    public String name() {
        return this.callName;
    }

    /**
     * 与callName对应的function执行调用，并返回结果
     */
    @Override
    public FuncResponse run(TContext ctx, ParameterTable table, String argStr)
            throws ParamIncertitudeException, DataInvalidException {
        // 获取function参数数组
        String[] args = StringUtil.readFuncParam(argStr);

        Class<?>[] paramsType = targetMethod.getParameterTypes();
        // The argument count must match exactly, and a mismatch fails before any expansion or
        // conversion.
        if (paramsType.length != args.length) {
            throw new DataInvalidException("Parameter is not match to the Func: exp=" + paramsType.length + " , real=" + args.length);
        }
        
        // 通过表达式 ${xx} 加入的参数替换
        for (int i = 0; i < args.length; i++) {
            args[i] = StringUtil.expend(args[i], table);
        }
        
        // Conversion happens outside the try below, so a malformed number or unsupported type
        // propagates to the caller instead of becoming an error entity.
        Object[] params = parseArgs(paramsType, args);

        Map<String, Object> respObj = new HashMap<String, Object>();
        FuncResponse fr = new FuncResponse();
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        // The invoked code runs with this class's own loader as context loader, so lookups through
        // the context loader, such as DmsJndiInJarRes.openStream, see this jar's resources; the
        // finally block restores the caller's loader even on failure.
        Thread.currentThread().setContextClassLoader(DmsCall.class.getClassLoader());
        try {
            respObj = (Map<String, Object>) targetMethod.invoke((isStatic ? null : targetClass.newInstance()), params);
            // Serialising and reparsing turns whatever the method returned into plain JSON values.
            respObj = JSONHelper.getJson(JSONHelper.jsonString(respObj));
            fr.setCode(0);
        } catch (Throwable e) {
            LogUtil.error("Exec DMS call {} fail: ", e, targetMethod.getName());
            respObj.put("httpcode", "-1");
            respObj.put("phrase", "Call fail:" + getDmsError(e));
            fr.setCode(1000000);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }

        fr.setEntity(respObj);
        fr.setRequest(callName + " " + argStr);
        return fr;
    }

    private String getDmsError(Throwable throwable) {
        int depth = 0;
        Throwable target = throwable;
        // Follows at most four cause links looking for a DmsClientException. For example, an
        // InvocationTargetException wrapping one stops after one hop and that message is used. If
        // the chain ends first, the fixed text is returned; after four hops without a match, the
        // message of the exception reached is used.
        while (depth < 4 && target != null && !(target instanceof DmsClientException)) {
            target = target.getCause();
            depth++;
        }
        
        return target == null ? "Execute failed with no Dms Error" : target.getMessage();
    }
    
    private Object[] parseArgs(Class<?>[] types, String[] args) throws ParamIncertitudeException {
        Object[] rlt = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == String.class) {
                // The literal None, in any letter case, passes null; any other text is passed
                // unchanged.
                rlt[i] = "None".equalsIgnoreCase(args[i]) ? null : args[i];
            } else if (types[i] == String[].class) {
                // A String[] argument is a JSON string array such as ["a","b"].
                rlt[i] = JsonUtils.readValue(args[i], String[].class);
            } else if (types[i].isPrimitive()){
                rlt[i] = getTypeValue(types[i], args[i]);
            } else {
                throw new ParamIncertitudeException("Not String or Primitive Type: " + types[i].getName());
            }
        }
        
        return rlt;
    }
    
    /**
     * Numbers are parsed with the boxed types' string constructors or valueOf, so malformed text
     * throws NumberFormatException. boolean yields false for anything but true in any case, and
     * char takes the first character, throwing on an empty string.
     */
    private Object getTypeValue(Class<?> type, String str) {
        Object value = null;
        if (type == int.class) {
            value = new Integer(str);
        } else if (type == long.class) {
            value = new Long(str);
        } else if (type == boolean.class) {
            value = Boolean.valueOf(str);
        } else if (type == byte.class) {
            value = Byte.valueOf(str);
        } else if (type == char.class) {
            value = str.charAt(0);
        } else if (type == short.class) {
            value = new Short(str);
        } else if (type == float.class) {
            value = new Float(str);
        } else if (type == double.class) {
            value = new Double(str);
        } else if (type == String.class) {
            value = str;
        }

        return value;
    }
}
