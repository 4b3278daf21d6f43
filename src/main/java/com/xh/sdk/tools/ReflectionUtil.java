/*
 * Calls the first public method that getMethods lists with a matching name and parameter count,
 * and tries no others. A null args counts as zero parameters. Argument types are not checked
 * beforehand, so a mismatch or an exception inside gives null, the same as no match.
 */
package com.xh.sdk.tools;

import java.lang.reflect.Method;

/**
 * 反射调用：目标上没有该方法时什么也不做
 */
public class ReflectionUtil {

    public static Object invoke(Object target, String methodName, Object[] args) {
        if (target == null || methodName == null) {
            return null;
        }
        int count = args == null ? 0 : args.length;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
