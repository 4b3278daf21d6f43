// Stand-in for the maker's copy of an annotation event bus: marks a Bus receiver method.
package com.xh.libcommon.xbus.annotation;

import com.xh.libcommon.xbus.Bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusReceiver {
    Bus.EventMode mode() default Bus.EventMode.Main;
}
