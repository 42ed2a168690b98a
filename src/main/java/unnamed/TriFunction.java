package unnamed;

/**
 * Functional interface which accepts three inputs and returns a result.
 */

public interface TriFunction extends Function {
    /**
     * Applies this function to the given arguments.
     *
     * @param t the first function argument
     * @param u the second function argument
     * @param v the third function argument
     * @return the function result
     */
    Object apply(Object t, Object u, Object v);
}
