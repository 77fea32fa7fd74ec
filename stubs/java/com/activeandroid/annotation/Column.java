// Stand-in for ActiveAndroid's @Column (ActiveAndroid is not served by any registry).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
