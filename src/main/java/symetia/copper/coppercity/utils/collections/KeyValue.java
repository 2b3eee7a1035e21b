/*
 * Read-only pair that exposes one key and its associated value.
 */
package symetia.copper.coppercity.utils.collections;

public interface KeyValue<K,V> {
    K getKey();
    V getValue();
}
