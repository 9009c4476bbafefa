/*
 * Abstract animator listener that logs cancel and repeat through Logger, leaving onAnimationStart
 * and onAnimationEnd to subclasses.
 */
package cn.lannedor.flygift.emoji.tools;

import com.nineoldandroids.animation.Animator;

public abstract class LoggingAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationCancel(Animator animation) {
        Logger.info("onAnimationCancel");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Logger.info("onAnimationRepeat");
    }
}
