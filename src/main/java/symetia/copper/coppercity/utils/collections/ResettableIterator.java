package symetia.copper.coppercity.utils.collections;

import java.util.Iterator;

/**
 * Extended version of standard Iterator that provides for the Iterator
 * to be reset to its start condition for reuse.
 *  
 */
public interface ResettableIterator<E> extends Iterator<E> {

    /**
     * Resets the iterator back to the start. This method can be called to avoid
     * recreating the iterator for a subsequent iteration.
     */
    void reset();

}
