// Stand-in for Realm's query results: a plain list of the matching objects.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }
}
