// Stand-in for Realm's string case option.
package io.realm;

public enum Case {
    INSENSITIVE
}
