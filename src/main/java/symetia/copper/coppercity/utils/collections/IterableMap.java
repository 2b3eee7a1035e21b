/*
 * Map whose entries can also be walked through a MapIterator.
 */
package symetia.copper.coppercity.utils.collections;

import java.util.Map;

public interface IterableMap<K,V> extends Map<K,V> {
    MapIterator<K,V> mapIterator();
}
