package app.callback;

/**
 * An interface that accepts a single value and returns no result.
 *
 * @param <T> The type of the input argument.
 */
public interface ValueConsumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param value the input argument
     */
    void accept(T value);
}
