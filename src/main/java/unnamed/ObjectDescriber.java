/*
 * Appends a short identity description of an object: its simple class name, or "null", followed by
 * '{' and its identity hash in hex.
 */
package unnamed;

public abstract class ObjectDescriber {
    public static void describe(Object x, StringBuilder target) {
        if(x == null)
            target.append("null");
        else {
            String name = x.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the text after the last dot of the
            // full name is used, e.g. "com.x.Outer$1" becomes "Outer$1".
            if(name.length() <= 0) {
                name = x.getClass().getName();
                int dot = name.lastIndexOf('.');
                if(dot > 0)
                    name = name.substring(dot + 1);
            }
            
            target.append(name);
            target.append('{');
            target.append(Integer.toHexString(System.identityHashCode(x)));
        }
    }


}
