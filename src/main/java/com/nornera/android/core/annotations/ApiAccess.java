/*
 * Marks the public API an app may use: the classes, enums, interfaces and methods an integrator
 * calls. Nothing reads it at runtime; it is the hook for keep rules if the SDK is minified.
 */
package com.nornera.android.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ApiAccess
{
}
