package jp.co.evneren.tool.mgctaskkiller;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener for swipe gestures to navigate between pages.
 */
class SwipeTouchListener implements View.OnTouchListener {
    /** Reference to the main configuration/activity instance */
    final MgcTaskKillerConfig config;

    /**
     * Constructor.
     * 
     * @param config The MgcTaskKillerConfig instance
     */
    SwipeTouchListener(MgcTaskKillerConfig config) {
        this.config = config;
    }

    /**
     * Handle touch events for swipe navigation.
     * 
     * @param v The view
     * @param event The motion event
     * @return true if the event was handled, false otherwise
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // lastTouchX holds the last x seen by DOWN or MOVE. Because MOVE overwrites it, the swipe
        // distance on UP covers only the motion since the last MOVE, not since DOWN.
        final float xPos = event.getX();

        // Process according to event type
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting drag or swipe motion
                config.lastTouchX = xPos;
                // The label is blanked while the finger is down and restored on UP.
                config.actLabel.setText(" ");
                break;
                
            case MotionEvent.ACTION_UP:
                // Scroll to new page
                config.swipeDistance = -(xPos - config.lastTouchX);
                // swipeDistance is the negated distance. For example, last x 200 and UP at 150
                // gives 50, so a leftward motion is positive.
                config.scrollPage(xPos, config.swipeDistance);
                
                // Update the label
                config.actLabel.setText(config.actLabels[config.currentPage]);
                config.actLabel.startAnimation(config.labelFadeIn);
                
                // We handled the event
                return true;
                
            // Only UP consumes the event; DOWN, MOVE and others return false.
            case MotionEvent.ACTION_MOVE:
                // Continue dragging
                config.lastTouchX = xPos;
                break;
                
            default:
                return false;
        }
        
        // We didn't handle the event
        return false;
    }
}
