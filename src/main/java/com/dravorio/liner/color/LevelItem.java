/*
 * Combines a line's puzzle state with the animation values Board reads when drawing it. Progress
 * goes through connect and undo, which keep state between 0 and passes, while initialState keeps
 * the starting value. Actor's own draw paints nothing; instead, the actions added here animate
 * shown and flash, and the actor's colour and alpha feed Board's strokes.
 */
package com.dravorio.liner.color;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * A line between two dots. It needs passes strokes (1, or 2 for a double line); state counts the
 * strokes drawn. A one-way line (direction true) may only be drawn from start to end. A line with
 * 0 passes is a second pass of a double line, kept only so the board's lines list the solution in
 * order: it is disabled, never drawn and never completed.
 * The board draws the line in drawDebug: the actor's colour for drawn strokes, trackColor for
 * undrawn ones.
 */
public class LevelItem extends Actor {
    public enum LineMatchResult {
        NO_EQUAL, EQUAL, WRONG_ORDER
    }

    private final HintLabel start;
    private final HintLabel end;
    final int passes;
    /**
     * Copy of the constructor's state; connect and undo leave it unchanged.
     */
    public int initialState;
    private int state;
    int id;
    private boolean direction;
    boolean solved;
    /** Part of the line shown by the appear animation, 0 to 1. */
    float shown = 1f;
    /** Strength of the hint flash, 0 when none runs. */
    float flash;
    /**
     * A copy of Palette.lineColor at creation, so later palette changes do not recolour the line
     * unless setTrackColor is called.
     */
    final Color trackColor = new Color(Palette.lineColor);

    public LevelItem(HintLabel start, HintLabel end, int state, int passes) {
        this.start = start;
        this.end = end;
        this.state = state;
        this.initialState = state;
        this.passes = passes;
    }

    public HintLabel getStart() {
        return start;
    }

    public HintLabel getEnd() {
        return end;
    }

    /**
     * The index of the line on its board.
     */
    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isEnabled() {
        return passes > 0;
    }

    public boolean isCompleted() {
        // Without the passes check, a 0-pass placeholder would count as complete at state 0.
        return passes > 0 && state >= passes;
    }

    /**
     * True once a stroke of the line is drawn, so the player's stroke has begun.
     */
    public boolean isInProgress() {
        return state > 0;
    }

    public void connect() {
        // Capped at passes, so extra connects on a finished line change nothing and a placeholder
        // stays at 0.
        if (state < passes) state++;
    }

    /**
     * Takes back the last stroke drawn.
     */
    public void undo() {
        // Never goes below 0, so undo on an untouched line does nothing.
        if (state > 0) state--;
    }

    /**
     * EQUAL when the stroke from -> to runs along this line in an allowed direction; WRONG_ORDER
     * when it runs along it against a one-way direction; NO_EQUAL when it joins other dots.
     */
    public LineMatchResult match(HintLabel from, HintLabel to, boolean direction) {
        // Dots are compared by reference, so only the same HintLabel objects match.
        if (from == start && to == end) return LineMatchResult.EQUAL;
        if (from == end && to == start) {
            // The direction argument, not the field, decides whether a reversed stroke is refused,
            // so passing false matches in either order.
            return direction ? LineMatchResult.WRONG_ORDER : LineMatchResult.EQUAL;
        }
        return LineMatchResult.NO_EQUAL;
    }

    public boolean getDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    /**
     * A solved line is drawn solid, all its strokes as drawn.
     */
    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    public void setTrackColor(Color color) {
        trackColor.set(color);
    }

    /**
     * Flashes the line three times.
     */
    public void showHint() {
        addAction(new TemporalAction(1.5f) {
            @Override
            protected void update(float percent) {
                // |sin(3πp)| rises to 1 and falls back three times as p goes from 0 to 1, peaking
                // at p = 1/6, 1/2 and 5/6 and ending at 0, so no glow is left.
                flash = Math.abs(MathUtils.sin(percent * MathUtils.PI * 3));
            }
        });
    }

    /**
     * Takes its start dot's colour and, after delay, grows from start to end.
     */
    public void showAnimated(float delay) {
        // Alpha is forced to 1, so a faded line becomes fully visible for the animation.
        setColor(start.getColor().r, start.getColor().g, start.getColor().b, 1f);
        // Reset before the delay, so the line stays hidden while waiting instead of showing whole.
        shown = 0f;
        addAction(Actions.sequence(Actions.delay(delay), new TemporalAction(0.3f) {
            @Override
            protected void update(float percent) {
                shown = percent;
            }
        }));
    }
}
