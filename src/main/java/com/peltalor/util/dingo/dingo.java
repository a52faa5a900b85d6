package com.peltalor.util.dingo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Getter method annotation used for log playing.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(value = {ElementType.METHOD})
@Inherited
public @interface dingo
{

    /**
     * Component class used to display this property
     */
    Class<? extends DingoPropertyComponent> displayClass() default DingoPropertyComponent.class;

    // All three flags default to false; a bare @dingo is enough to include a getter when the class
    // sets includeAllGetters to false.
    boolean suppress() default false;

    boolean mandatory() default false;

    boolean viewOnly() default false;
}
