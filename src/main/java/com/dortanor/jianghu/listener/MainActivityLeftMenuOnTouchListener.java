/*
 * Feeds every touch event to one VelocityTracker and moves the menu margin on each move through
 * MainActivity.setMenuParams. On release it hands the final slide to a LeftSlidingScrollTask with
 * a signed step. Margins are clamped between MainActivity's left and right edges. Each drag starts
 * from whichever edge matches getIsMenuVisible, so the listener relies on MainActivity keeping
 * those values current.
 */
package com.dortanor.jianghu.listener;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.task.LeftSlidingScrollTask;

/**
 * Drags MainActivity's left menu with the finger and, on release, slides it open or shut: open
 * when more than half of it shows or after a fast fling to the right, shut after a fast fling
 * to the left or otherwise. The menu's margin and visibility live in MainActivity.
 */
public class MainActivityLeftMenuOnTouchListener implements View.OnTouchListener {
    // Pixels per 20 ms step of LeftSlidingScrollTask; positive opens, negative closes.
    private static final int SCROLL_SPEED = 30;
    // Finger speed in px/s that counts as a fling.
    private static final int SNAP_VELOCITY = 200;

    private final MainActivity mainActivity;
    /**
     * Created on a gesture's first event and recycled at its end, so each gesture measures only
     * its own movement.
     */
    private VelocityTracker velocityTracker;
    /**
     * Raw x where the finger went down; each move is measured from here.
     */
    private float xDown;

    public MainActivityLeftMenuOnTouchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        // Raw coordinates: the menu itself moves under the finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                mainActivity.setMenuParams(marginFor(event.getRawX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A unit of 1000 gives pixels per second, the unit SNAP_VELOCITY uses.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Released before the decision, so the next gesture starts with a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                // E.g. with edges at -300 and 0, halfWidth is 150, so a slow release opens the
                // menu only when its margin is above -150.
                int halfWidth = (mainActivity.getRightEdge() - mainActivity.getLeftEdge()) / 2;
                boolean open;
                if (velocity > SNAP_VELOCITY)
                    open = true;
                else if (velocity < -SNAP_VELOCITY)
                    open = false;
                else
                    open = marginFor(event.getRawX()) > mainActivity.getLeftEdge() + halfWidth;
                if (open)
                    scrollToMenu();
                else
                    scrollToContent();
                break;
        }
        // Consumes every event, so the view keeps receiving the move and up events of the gesture.
        return true;
    }

    /** The menu's left margin for the finger at rawX, within the two edges. */
    private int marginFor(float rawX) {
        int start = mainActivity.getIsMenuVisible() ? mainActivity.getRightEdge() : mainActivity.getLeftEdge();
        // E.g. with the menu shut at left edge -300, a finger down at 50 and now at 170 gives
        // margin -180.
        int margin = start + (int) (rawX - xDown);
        // Clamped, so a drag past either edge stops at that edge.
        return Math.max(mainActivity.getLeftEdge(), Math.min(mainActivity.getRightEdge(), margin));
    }

    /** Slides the menu fully open. */
    public void scrollToMenu() {
        new LeftSlidingScrollTask(mainActivity).execute(SCROLL_SPEED);
    }

    /** Slides the menu fully shut, showing the content. */
    public void scrollToContent() {
        new LeftSlidingScrollTask(mainActivity).execute(-SCROLL_SPEED);
    }
}
