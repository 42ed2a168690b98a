/*
 * Declares a named target that takes a list head, reports readiness and completion, and exposes
 * map building, escaping and writing.
 */
package unnamed;

import java.util.Map;

public interface RequestTarget {

    void setHead(ListNode head);

    boolean isReady();

    boolean isDone();

    String getName();

    Map buildMap(ListNode location, String s, Map attrs);

    XmlEscaper getEscaper();

    String escape(String content);

    XmlWriter getWriter();
}
