/*
 * A reward button that slides in from the right edge and back out on a timer run entirely by
 * scene2d actions, with no per-frame code of its own. addToStage works out the shown and hidden
 * positions from the screen size and queues the first wait. Each showing ends by queueing
 * nextShowing, which calls cycle again, so the loop lives in the actor's own action list. hide
 * replaces whatever is queued with a fly-out and the same interval, so the loop restarts rather
 * than stops. Touchability follows the motion: it is enabled as a fly-in starts and disabled as a
 * fly-out starts.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Settings;
import com.dravorio.liner.screen.BaseScreen;

/**
 * The timed reward button of the game screen. It waits outside the right edge of the screen and
 * flies in on the timer from Settings: first after getFairyShowTime() (the fast time once the
 * player has used a hint), then it stays getBonusShowTime() and comes back every
 * getBonusInterval() after it left. The game screen's listener starts the rewarded video on a tap.
 * Times in Settings are milliseconds.
 */
public class FairyButton extends Button {

    /**
     * Seconds each slide in or out takes; the Settings times are divided by 1000 to match this
     * unit.
     */
    private static final float MOVE_TIME = 0.5f;

    /**
     * Fixed in addToStage; hide and cycle move between these positions, so addToStage must run
     * before either.
     */
    private float shownX;
    private float hiddenX;
    private float y;

    public FairyButton(LinerGame game) {
        super(new TextureRegionDrawable(game.resources.rewardRegion));
        // setTransform lets scale or rotation act on the button, and the centred origin makes them
        // pivot on its middle.
        setTransform(true);
        setOrigin(Align.center);
    }

    /** Starts the next showing once a wait ends. */
    private final Runnable nextShowing = new Runnable() {
        @Override
        public void run() {
            cycle();
        }
    };

    /**
     * Adds the button outside the screen and starts its timer. It sits at a quarter of the screen
     * height, below the title bar, its right edge one tenth of its width inside the screen when
     * shown.
     */
    public void addToStage(Stage stage) {
        // Example: on a 720 wide screen with a 100 wide button, shownX is 720 - 110 = 610, so the
        // right edge rests at 710, ten pixels inside.
        shownX = BaseScreen.screenWidth - getWidth() * 1.1f;
        hiddenX = BaseScreen.screenWidth;
        y = BaseScreen.screenHeight / 4f;

        // Starts with its left edge on the right border, fully off screen.
        setPosition(hiddenX, y);
        // cycle enables touch only when a showing begins.
        setTouchable(Touchable.disabled);
        stage.addActor(this);

        // Example: a fairy show time of 30000 ms delays the first fly-in by 30 seconds.
        addAction(Actions.sequence(
                Actions.delay(Settings.getInstance().getFairyShowTime() / 1000f),
                Actions.run(nextShowing)));
    }

    /**
     * Flies out at once and stops the current showing; the timer goes on, so the button comes
     * back after getBonusInterval().
     */
    public void hide() {
        // Drops the pending sequence, including its delayed nextShowing, so only the new sequence
        // below can call cycle and two loops never run at once.
        clearActions();
        // Disabled at once rather than at the end of the slide, so taps during the fly-out are
        // ignored.
        setTouchable(Touchable.disabled);
        addAction(Actions.sequence(
                Actions.moveTo(hiddenX, y, MOVE_TIME, Interpolation.pow3In),
                Actions.delay(Settings.getInstance().getBonusInterval() / 1000f),
                Actions.run(nextShowing)));
    }

    /**
     * One showing: in, getBonusShowTime() on screen, out, getBonusInterval() away, then again.
     * Players with unlimited hints never see it.
     */
    private void cycle() {
        // Returning here queues no action, so the timer chain ends; within this class only hide
        // can queue it again.
        if (Settings.getInstance().isHintCountNow()) {
            return;
        }

        // Enabled before the slide starts, so the button can be tapped while it is still flying
        // in.
        setTouchable(Touchable.enabled);
        // Example: a show time of 10000 and an interval of 60000 give 0.5 s in, 10 s shown, 0.5 s
        // out, 60 s away, then cycle runs again.
        addAction(Actions.sequence(
                Actions.moveTo(shownX, y, MOVE_TIME, Interpolation.pow3Out),
                Actions.delay(Settings.getInstance().getBonusShowTime() / 1000f),
                Actions.touchable(Touchable.disabled),
                Actions.moveTo(hiddenX, y, MOVE_TIME, Interpolation.pow3In),
                Actions.delay(Settings.getInstance().getBonusInterval() / 1000f),
                Actions.run(nextShowing)));
    }
}
