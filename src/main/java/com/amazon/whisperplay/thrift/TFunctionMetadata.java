package com.amazon.whisperplay.thrift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Thrift ids of a service method: its arguments' by parameter position, its declared exceptions'
 * by position in the throws clause, and whether it is one-way.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TFunctionMetadata {
    /**
     * ids[i] is the field id of parameter i, so there is one entry per parameter.
     */
    short[] ids();

    short[] exceptionIds() default {};

    /**
     * A one-way call gets no reply.
     */
    boolean oneway() default false;
}
