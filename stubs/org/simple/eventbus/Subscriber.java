/*
 * Stand-in for AndroidEventBus's org.simple.eventbus.Subscriber (the library is not served by any
 * registry reached here). Written from the app's call sites: @Subscriber(tag = "...") on a private
 * one-argument method; delivery is on the main thread.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag() default "";
}
