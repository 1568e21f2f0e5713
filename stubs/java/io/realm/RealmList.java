// Stand-in for Realm's list field type.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
