/*
 * Runtime-retained method annotation giving a setter an alternative JSON key that
 * JSONUtil.deserializeJSON also accepts.
 */
package ru.evvalin.archmage.android.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JSONSynonym {
    String name();
}
