/*
 * Holds an ordered list of fallback server base URLs with one shared static cursor that current
 * reads and next advances.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ServerUrls {

    public static int index = 0;

    public final static List<String> URLS = Arrays.asList("https://auth.primary.example",
            "https://auth.secondary.example",
            "https://php.tertiary.example");

    public static String current() {

        return URLS.get(index);
    }

    public static String next() {

        // Past the last URL, next returns null and leaves index unchanged.
        if(index < URLS.size() - 1) {

            return URLS.get(++ index);
        }else {
            return null;
        }
    }


}
