package symetia.copper.coppercity.utils.collections;

import java.util.Iterator;

/**
 * Iterator over a map's keys that also gives the value of the current entry.
 */
public interface MapIterator<K, V> extends Iterator<K> {
    K getKey();

    V getValue();

    V setValue(V value);
}
