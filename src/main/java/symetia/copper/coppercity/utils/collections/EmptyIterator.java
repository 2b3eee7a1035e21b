package symetia.copper.coppercity.utils.collections;

import java.util.Iterator;

/**
 * Provides an implementation of an empty iterator.
 *
 */
public class EmptyIterator<E> extends AbstractEmptyIterator<E>
        implements ResettableIterator<E> {

    /**
     * Singleton instance of the iterator.
     */
    public static final ResettableIterator RESETTABLE_INSTANCE = new EmptyIterator();
    /**
     * Singleton instance of the iterator
     */
    public static final Iterator INSTANCE = RESETTABLE_INSTANCE;

    /**
     * Get a typed instance.
     *
     * @param <T>  the type to iterate over
     * @return a typed instance
     */
    public static <T> Iterator<T> getInstance() {
        // One raw shared instance serves every element type, since it never yields an element; the
        // cast is unchecked.
        return INSTANCE;
    }

    /**
     * Constructor.
     */
    protected EmptyIterator() {
        // Protected so it can be subclassed; callers reuse the shared instances rather than
        // constructing new ones.
        super();
    }

}
