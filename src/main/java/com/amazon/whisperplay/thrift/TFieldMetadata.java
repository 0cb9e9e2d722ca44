package com.amazon.whisperplay.thrift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Thrift field id of a struct field. isSetIndex is the field's slot in the struct's
 * {@code __isset_vector}, or -1 for an object field that is sent when not null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TFieldMetadata {
    /**
     * This is the id written to and matched on the wire, so changing it breaks agreement with
     * peers.
     */
    short id();

    int isSetIndex() default -1;
}
