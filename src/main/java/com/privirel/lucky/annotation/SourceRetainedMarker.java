/*
 * Marker annotation for types that the compiler drops, so it never reaches class files and cannot
 * be read by reflection at runtime.
 */
package com.privirel.lucky.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface SourceRetainedMarker {
}
