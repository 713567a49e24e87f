// Stand-in for io.realm.RealmResults because the real Realm needs its native library and bytecode
// plugin. A list of the stored objects a query found, in the query's order.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes every found object from its store and empties these results. */
    public boolean deleteAllFromRealm() {
        boolean any = !items.isEmpty();
        for (E item : items) {
            if (item.realm != null)
                item.realm.remove(item);
        }
        items.clear();
        return any;
    }
}
