/*
 * Gives empty iterators their shared behaviour: hasNext is always false, next throws
 * NoSuchElementException, and remove, getKey, getValue and setValue throw IllegalStateException
 * because there is never a current element. reset does nothing, since an iterator with no position
 * has nothing to rewind.
 */
package symetia.copper.coppercity.utils.collections;

import java.util.NoSuchElementException;

/**
 * Base of the empty iterators: there is never a current element.
 */
public abstract class AbstractEmptyIterator<E> {

    /**
     * Protected, so only subclasses can create one.
     */
    protected AbstractEmptyIterator() {
        super();
    }

    public boolean hasNext() {
        return false;
    }

    public E next() {
        throw new NoSuchElementException("Iterator contains no elements");
    }

    public void remove() {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public Object getKey() {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public Object getValue() {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public Object setValue(Object value) {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public void reset() {
        // nothing to reset
    }
}
