/*
 * Callback that takes two arguments and returns nothing, usable as a lambda.
 */
package symetia.copper.coppercity.utils.function;

@FunctionalInterface
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
