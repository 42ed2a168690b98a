/*
 * A final Matcher2 subclass whose factory returns a new instance and whose matches defers
 * unchanged to the superclass.
 */
package unnamed;

public final class BasicKey
extends Matcher2
{
    public static BasicKey create() {
        return new BasicKey();
    }
    
    @Override
    public boolean matches(Object x) {
        return super.matches(x);
    }
}
