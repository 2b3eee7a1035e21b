/*
 * Stores entries in a HashMap from Key wrappers to either the value itself or a Reference to it.
 * Every soft or weak reference made for a key or a value is registered with one shared queue. get,
 * put, remove and entrySet first call purge, which sweeps out dead entries whenever the queue has
 * something in it. Lookups use a hard probe Key, which works because Key equality compares
 * referents. entrySet and mapIterator work on a LinkedHashMap snapshot of the live entries, and
 * writes through that snapshot go back to the map.
 */
package symetia.copper.coppercity.utils.collections;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys and values are held by hard, soft or weak references, chosen per side;
 * an entry goes away once its key or value has been collected. Null keys are not allowed.
 */
public class ReferenceMap<K, V> extends AbstractMap<K, V> implements IterableMap<K, V> {
    /**
     * These three values are the only ones the constructor accepts for either side; its range
     * check relies on them running from 0 to 2 without gaps.
     */
    public static final int HARD = 0;
    public static final int SOFT = 1;
    public static final int WEAK = 2;

    private final int keyType;
    private final int valueType;
    /**
     * purge uses this queue only as a signal that something was collected; it never maps a queued
     * reference back to its entry.
     */
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    /** Keys are wrapped in Key, values are the value itself or a Reference to it. */
    private final HashMap<Key, Object> map = new HashMap<>();

    /** keyType and valueType are HARD, SOFT or WEAK. */
    public ReferenceMap(int keyType, int valueType) {
        // For example, (WEAK, HARD) is accepted and (3, 0) throws.
        if (keyType < HARD || keyType > WEAK || valueType < HARD || valueType > WEAK) {
            throw new IllegalArgumentException("reference type must be HARD, SOFT or WEAK");
        }
        this.keyType = keyType;
        this.valueType = valueType;
    }

    @Override
    public synchronized V get(Object key) {
        purge();
        // The probe Key has no queue, because it is thrown away after the lookup; a null key
        // throws NullPointerException from key.hashCode() in Key's constructor.
        return value(map.get(new Key(key, HARD, null)));
    }

    @Override
    public synchronized V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("null keys and values are not allowed");
        }
        purge();
        // When an equal key is already present, HashMap keeps its existing Key and swaps in the
        // new value. The result is the old value, or null if there was none or it was already
        // collected.
        return value(map.put(new Key(key, keyType, queue), wrap(value)));
    }

    @Override
    public synchronized V remove(Object key) {
        purge();
        return value(map.remove(new Key(key, HARD, null)));
    }

    @Override
    public synchronized void clear() {
        map.clear();
        // Draining the queue too stops references collected before the clear from making the next
        // purge sweep a map that has nothing stale in it.
        while (queue.poll() != null) {
            // drop what was already collected
        }
    }

    /** A snapshot of the live entries; removals and value changes go through to this map. */
    @Override
    public synchronized Set<Entry<K, V>> entrySet() {
        purge();
        // The snapshot holds keys and values by hard references, so they cannot be collected while
        // it is in use; LinkedHashMap keeps the HashMap's iteration order.
        final Map<K, V> live = new LinkedHashMap<>();
        for (Map.Entry<Key, Object> e : map.entrySet()) {
            @SuppressWarnings("unchecked")
            K k = (K) e.getKey().get();
            V v = value(e.getValue());
            // An entry whose key or value was collected after purge ran is left out, so the
            // snapshot never holds nulls.
            if (k != null && v != null) {
                live.put(k, v);
            }
        }
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                final Iterator<Entry<K, V>> it = live.entrySet().iterator();
                return new Iterator<Entry<K, V>>() {
                    private Entry<K, V> current;

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        final Entry<K, V> e = it.next();
                        current = e;
                        // Each entry handed out is a fresh copy. setValue writes to the map
                        // (wrapped again by valueType), to the snapshot and to the copy, and
                        // returns the copy's previous value.
                        return new AbstractMap.SimpleEntry<K, V>(e) {
                            @Override
                            public V setValue(V value) {
                                ReferenceMap.this.put(getKey(), value);
                                e.setValue(value);
                                return super.setValue(value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        // current is the snapshot entry from the last next, so the key is removed
                        // from both the snapshot and the map.
                        it.remove();
                        ReferenceMap.this.remove(current.getKey());
                    }
                };
            }

            @Override
            public int size() {
                // This counts the snapshot, so it can differ from the map once more entries are
                // collected.
                return live.size();
            }
        };
    }

    @Override
    public MapIterator<K, V> mapIterator() {
        final Iterator<Entry<K, V>> it = entrySet().iterator();
        // An empty snapshot gets the shared EmptyMapIterator.INSTANCE instead of a new iterator.
        if (!it.hasNext()) {
            @SuppressWarnings("unchecked")
            MapIterator<K, V> empty = EmptyMapIterator.INSTANCE;
            return empty;
        }
        return new MapIterator<K, V>() {
            private Entry<K, V> current;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public K next() {
                // current is the copied entry from entrySet's iterator, so getValue reads the
                // snapshot value and setValue writes through to the map.
                current = it.next();
                return current.getKey();
            }

            @Override
            public K getKey() {
                return currentEntry().getKey();
            }

            @Override
            public V getValue() {
                return currentEntry().getValue();
            }

            @Override
            public V setValue(V value) {
                return currentEntry().setValue(value);
            }

            @Override
            public void remove() {
                // Removes from the map only. Clearing current makes a second remove, getKey,
                // getValue or setValue throw IllegalStateException until next is called.
                ReferenceMap.this.remove(currentEntry().getKey());
                current = null;
            }

            private Entry<K, V> currentEntry() {
                if (current == null) {
                    throw new IllegalStateException("no current entry");
                }
                return current;
            }
        };
    }

    private Object wrap(Object value) {
        if (valueType == SOFT) {
            return new SoftReference<>(value, queue);
        }
        if (valueType == WEAK) {
            return new WeakReference<>(value, queue);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <V> V value(Object stored) {
        // Returns null both for a missing mapping and for a referent that has been collected.
        return (V) (stored instanceof Reference ? ((Reference<?>) stored).get() : stored);
    }

    /** Once anything was collected, drops every entry whose key or value is gone. */
    private void purge() {
        // The first poll is a cheap test: when nothing was queued, no sweep is made. Otherwise the
        // queue is drained, so one batch of collections causes a single sweep.
        if (queue.poll() == null) {
            return;
        }
        while (queue.poll() != null) {
            // drain
        }
        Iterator<Map.Entry<Key, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Key, Object> e = it.next();
            // Every entry is checked, because the queued references are not linked back to their
            // entries.
            if (e.getKey().get() == null || value(e.getValue()) == null) {
                it.remove();
            }
        }
    }

    /** A key held hard, softly or weakly; equal to another Key whose referent is equal. */
    private static final class Key {
        private final Object ref;
        private final int hash;

        Key(Object key, int type, ReferenceQueue<Object> queue) {
            // The hash is taken once from the live key, so the Key stays in the same HashMap
            // bucket after its referent is collected.
            hash = key.hashCode();
            if (type == SOFT) {
                ref = new SoftReference<>(key, queue);
            } else if (type == WEAK) {
                ref = new WeakReference<>(key, queue);
            } else {
                ref = key;
            }
        }

        Object get() {
            return ref instanceof Reference ? ((Reference<?>) ref).get() : ref;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Object k = get();
            // A Key whose referent is gone equals only itself through the identity check above, so
            // a stale entry never matches a lookup.
            return k != null && k.equals(((Key) o).get());
        }
    }
}
