/*
 * Declares a predicate over a view and an event, with an empty abstract event hierarchy of one
 * base and seven subtypes for click, touch, scroll, swipe, hover, focus and drag.
 */
package unnamed;

import android.view.View;

public interface ViewFilter {

    boolean filter(View origin, BaseEvent e);

    abstract class BaseEvent {

    }

    abstract class ClickEvent extends BaseEvent {

    }

    abstract class TouchEvent extends BaseEvent {

    }

    abstract class ScrollEvent extends BaseEvent {

    }

    abstract class SwipeEvent extends BaseEvent {

    }

    abstract class HoverEvent extends BaseEvent {

    }

    abstract class FocusEvent extends BaseEvent {

    }

    abstract class DragEvent extends BaseEvent {

    }
}
