/*
 * Declares two match checks of an expected value against an actual object or a Holder.
 */
package unnamed;

public interface ValueMatcher {
   boolean matches(Object actual, Object expected, Matcher matcher, Context3 context, boolean accumulate);

   boolean matches(Holder holder, Object expected, Matcher matcher, boolean accumulate);
}
