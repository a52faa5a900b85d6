package com.peltalor.util.dingo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class annotation, applied to a class which represents a complete log entry in a dingo log.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(value = {ElementType.TYPE})
@Inherited
public @interface dingoHeader
{

    /**
     * If set, all getters are included. Otherwise
     * only those marked with the @dingo annotation will be used.
     */
    boolean includeAllGetters() default true;

    /**
     * if set, then only the viewOnly properties will appear.
     */
    boolean viewOnly() default false;

    /**
     * The creator class used to create log player items for this class.
     */
    Class creator() default DefaultLogPlayerItemCreator.class;

    /**
     * the key identifier for this object in the log
     */
    String logName();
}
