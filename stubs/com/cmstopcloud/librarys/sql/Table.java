// Stand-in for the maker's utility library (com.cmstopcloud.librarys): @Table names the table an
// entity bean is saved to by AIDbExecutor.
package com.cmstopcloud.librarys.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
