package com.elmedex.elmedex;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * This class extends AnimationDrawable with its own frame scheduling. The frames loop
 * indefinitely, and an IAnimationFinishListener is notified the first time the last frame is shown.
 */
public class MyAnimationDrawable extends AnimationDrawable {

    public IAnimationFinishListener getAnimationFinishListener() {
        return animationFinishListener;
    }

    private IAnimationFinishListener animationFinishListener;
    private volatile int duration;
    private int currentFrame = 0;
    private boolean finished = false;

    /**
     * @param animationFinishListener instance of IAnimationFinishListener
     */
    public void setAnimationFinishListener(IAnimationFinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean result = super.selectDrawable(index);

        // check if animation finished
        if (index != 0 && index == getNumberOfFrames() - 1 && !finished) {
            finished = true;
            if (animationFinishListener != null)
                animationFinishListener.onAnimationFinished();
        }

        return result;
    }

    /**
     * Advances to the next frame, wrapping around, and schedules the following step
     * using the duration set through setDuration.
     */
    @Override
    public void run() {
        int numFrames = getNumberOfFrames();
        currentFrame++;
        if (currentFrame >= numFrames) {
            currentFrame = 0;
        }

        selectDrawable(currentFrame);

        // repeat
        scheduleSelf(this, SystemClock.uptimeMillis() + this.duration);
    }

    /**
     * @param duration frame duration in seconds
     */
    public void setDuration(int duration) {
        this.duration = duration * 1000;
        unscheduleSelf(this);
        selectDrawable(this.currentFrame);
        scheduleSelf(this, SystemClock.uptimeMillis() + this.duration);
    }

    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }
}
