// Stand-in for Realm's required-field annotation.
package io.realm.annotations;

public @interface Required {
}
