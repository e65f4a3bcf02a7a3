/*
 * Turns flings on a view into left, right, up or down swipe callbacks for subclasses to override.
 * Each touch event goes to a gesture detector whose inner listener picks the dominant axis and
 * checks distance and speed before calling the matching hook.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class SwipeTouchListener implements OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeTouchListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch( View v, MotionEvent event) {
        // performClick on release keeps click listeners and accessibility click events working
        // while touches are routed through here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown( MotionEvent e) {
            // Returning false makes the detector, and so onTouch, report the down event as
            // unconsumed, leaving it to the view's own handling.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // swipe right oder left
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else { // swipe vertial up oder down
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
            	exception.printStackTrace();
            }
            // Always false, so the fling is reported as not consumed even when a hook ran.
            return result;
        }
    }

	/**
	 * Unless a subclass overrides it, this throws a NullPointerException, which onFling catches
	 * and prints.
	 */
	public void onSwipeLeft(){
    	throw null;
    }

	public void onSwipeRight(){
    	throw null;
    }

    public void onSwipeUp(){}

    public void onSwipeDown(){}

}
