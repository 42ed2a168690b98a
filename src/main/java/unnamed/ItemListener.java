package unnamed;

/**
 * Receives show and hide notifications for an Event.
 */
public interface ItemListener {
    /**
     * @param event 事件元素
     */
    void onShow(Event event);
    /**
     * @param event 事件元素
     */
    void onHide(Event event);
}
