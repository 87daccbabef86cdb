package com.rendalia.ll;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the tag that LocalLog prints for a class or a no-argument method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface LocalLogTag {
    // Kept at run time so the tag can be read by reflection.
    String value();
}
