package com.welvilio.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark the build-time class rewriter puts on Agent: its version and which hooks it injected.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassRewriter {
    String version() default "Null";

    boolean interact() default false;

    boolean crash() default false;

    boolean webview() default false;
}
