// Stand-in for JRxBus2 (com.ttsea.jrxbus2): marks a one-argument method that RxBus2 delivers to.
package com.ttsea.jrxbus2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
