// Stand-in for the maker's utility library (com.cmstopcloud.librarys): @Column maps a field of an
// entity bean to a table column for AIDbExecutor; fields without it are not stored.
package com.cmstopcloud.librarys.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();
}
