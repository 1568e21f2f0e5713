// Stand-in for the interface of Realm's generated proxies; no model here is ever one.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
