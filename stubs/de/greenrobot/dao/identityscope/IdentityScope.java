// Stand-in for greenDAO 1.3's de.greenrobot.dao.identityscope.IdentityScope: the entities a session has loaded, by key.
package de.greenrobot.dao.identityscope;

public interface IdentityScope<K, T> {

    T get(K key);

    void put(K key, T entity);

    void remove(K key);

    void clear();
}
