// Stand-in for greenDAO 1.3's de.greenrobot.dao.identityscope.IdentityScopeObject: weakly held entities by key.
package de.greenrobot.dao.identityscope;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class IdentityScopeObject<K, T> implements IdentityScope<K, T> {
    private final Map<K, Reference<T>> map = new HashMap<>();

    @Override
    public synchronized T get(K key) {
        Reference<T> reference = map.get(key);
        return reference != null ? reference.get() : null;
    }

    @Override
    public synchronized void put(K key, T entity) {
        map.put(key, new WeakReference<>(entity));
    }

    @Override
    public synchronized void remove(K key) {
        map.remove(key);
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }
}
