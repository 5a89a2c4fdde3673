// Stand-in for the maker's utility library (com.cmstopcloud.librarys): @PrimaryKey marks the @Column
// field of an "INTEGER PRIMARY KEY AUTOINCREMENT" column: AIDbExecutor leaves it out of inserts and
// updates and sets the new row id on the bean after executeSave.
package com.cmstopcloud.librarys.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
