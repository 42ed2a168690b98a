package unnamed;

import java.util.Objects;

/**
 * Utility abstract class to ease java equal/hash-code and argument null check methods implementation.
 */
public abstract class ObjectUtils {
  /**
   * @param first first argument.
   * @param second second argument.
   * @return {@code true} if the first argument is equal to second one.
   */
  public static boolean equal(Object first, Object second) {
    // Null-safe: two nulls are equal, and a null is never equal to a non-null value.
    return Objects.equals(first, second);
  }

  /**
   * @param args argument array.
   * @return array hash code.
   */
  public static int hash(Object... args) {
    // Hashes the array's elements, so argument order matters; calling with no arguments yields 1.
    return Objects.hash(args);
  }

  /**
   * @param arg     argument object.
   * @param message error message if {@code arg} is {@code null}.
   * @return {@code arg} object.
   * @throws NullPointerException if the argument is {@code null}.
   */
  public static Object requireNonNull(Object arg, String message) {
    if (arg == null)
      throw new NullPointerException(message);
    return arg;
  }
}
