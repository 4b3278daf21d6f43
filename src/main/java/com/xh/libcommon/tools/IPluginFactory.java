/*
 * Creates plugin objects by class name through reflection, returning null instead of throwing when
 * the class is missing or cannot be built. A lazily created singleton exposes getXHYSDKPlugin,
 * which passes the class name from StringFog.decrypt to newPluginNoParam and casts the result to
 * IPluginLogic. The two static helpers differ only in whether the constructor they look up takes a
 * Context.
 */
package com.xh.libcommon.tools;

import android.content.Context;

import com.xh.sdk.StringFog;
import com.xh.libcommon.base.IPluginLogic;

import java.lang.reflect.Constructor;

public class IPluginFactory {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile IPluginFactory instance;

    public static IPluginFactory getInstance() {
        if (instance == null) {
            synchronized (IPluginFactory.class) {
                if (instance == null) {
                    instance = new IPluginFactory();
                }
            }
        }
        return instance;
    }

    public IPluginLogic getXHYSDKPlugin() {
        // A null result from newPluginNoParam passes through the cast, so callers must check for
        // null.
        return (IPluginLogic) newPluginNoParam(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }


    public static Object newPluginContext(String className, Context arg) {
        try {
            Class<?> cls = Class.forName(className);

            if (cls != null) {
                // Any exception, such as a missing class, no matching constructor or a constructor
                // that throws, ends in the catch below and yields null.
                Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
                return constructor.newInstance(arg);
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    public static Object newPluginNoParam(String className) {
        try {
            Class<?> cls = Class.forName(className);

            if (cls != null) {
                Constructor<?> constructor = cls.getDeclaredConstructor();
                return constructor.newInstance();
            }
        } catch (Exception ignore) {

        }
        return null;
    }

}
