/*
 * Plain mutable cursor state held in public fields, with getters for start, position, mark and
 * limit. Mark and position start at 0, cursor at -1 and values at null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class NodeCursor {

    public final List items = new ArrayList();
    public int height;
    public boolean done;
    public Node node;
    public int[] values = null;
    public int start;
    public int limit;
    public int mark = 0;
    public int position = 0;
    public int index;
    public int width;
    public int depth;
    public int cursor = -1;

    public int getStart() {
        return start;
    }

    public int getPosition() {
        return position;
    }

    public int getMark() {
        return mark;
    }

    public int getLimit() {
        return limit;
    }

}
