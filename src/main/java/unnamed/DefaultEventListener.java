/*
 * Ignores event starts and finishes each event when notified.
 */
package unnamed;

public class DefaultEventListener implements ItemListener {

    @Override
    public void onStart(Event event) {
    }

    @Override
    public void onFinish(Event event) {
        event.finish();
    }
}
