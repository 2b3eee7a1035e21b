package symetia.copper.coppercity.utils.collections;

/**
 * Provides an implementation of an empty map iterator.
 *
 */
public class EmptyMapIterator extends AbstractEmptyIterator
        implements MapIterator, ResettableIterator {

    /**
     * Singleton instance of the iterator.
     */
    public static final MapIterator INSTANCE = new EmptyMapIterator();

    /**
     * Constructor.
     */
    protected EmptyMapIterator() {
        // Protected; share INSTANCE instead of constructing further empty map iterators.
        super();
    }

}
