// Stand-in for the maker's utility library (com.cmstopcloud.librarys): @Id marks the @Column field
// that AIDbExecutor.executeDeleteById matches: it deletes every row whose column holds the bean's
// value (for the news caches: the menu id, so one call clears a channel).
package com.cmstopcloud.librarys.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
