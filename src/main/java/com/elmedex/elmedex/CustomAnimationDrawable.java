package com.elmedex.elmedex;

/**
 * The connecting animation: frames loop until the last one is shown, which tells the listener that
 * connecting timed out.
 */
public class CustomAnimationDrawable extends MyAnimationDrawable {

    /**
     * Stops the frames and forgets the listener, so no timeout message follows.
     */
    public void stopWithoutTimeoutMessage() {
        setAnimationFinishListener(null);
        unscheduleSelf(this);
        stop();
    }
}
