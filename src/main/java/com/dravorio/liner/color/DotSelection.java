/*
 * Pure state with no logic of its own: the current dot, the last finger point and a dragging flag.
 * The input side writes them and Board.drawDebug reads them.
 */
package com.dravorio.liner.color;

import com.badlogic.gdx.math.Vector2;

/**
 * The stroke in progress: the dot it has reached and, while the finger is down, the finger's point
 * (board coordinates). The board draws the stroke from the dot to that point.
 */
public class DotSelection {
    private HintLabel dot;
    private final Vector2 point = new Vector2();
    private boolean dragging;

    public DotSelection(HintLabel dot) {
        this.dot = dot;
    }

    public HintLabel getLastDot() {
        return dot;
    }

    /**
     * Moves the stroke back to dot, as undo does.
     */
    public void setDot(HintLabel dot) {
        this.dot = dot;
    }

    /**
     * The stroke has reached dot over a newly drawn line and goes on from there.
     */
    public void addDot(HintLabel dot) {
        // Same effect as setDot: the stroke now starts from dot.
        this.dot = dot;
    }

    public void dragTo(float x, float y) {
        // One Vector2 is reused, so every drag overwrites the point.
        point.set(x, y);
        dragging = true;
    }

    /**
     * The finger is lifted: the stroke stays at its dot, and no line is drawn to the finger.
     */
    public void release() {
        // point keeps its last value, but Board draws nothing to it while dragging is false.
        dragging = false;
    }

    boolean isDragging() {
        return dragging;
    }

    Vector2 getPoint() {
        return point;
    }
}
