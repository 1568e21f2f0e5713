// Stand-in for Realm's primary key annotation, kept at run time so insertOrUpdate can find the key field.
package io.realm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
}
