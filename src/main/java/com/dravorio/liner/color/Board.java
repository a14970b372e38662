/*
 * Holds the dots and lines of one board as children and renders the lines itself in a
 * ShapeRenderer pass. Lines are numbered as they are added, so each one's id matches its place in
 * the solution. The selection is set from outside and tells drawDebug where the live stroke ends.
 * Each line's look comes from fields on LevelItem: shown trims its length, flash adds a glow,
 * passes and state choose thin or thick strokes, and direction adds an arrow. The Vector2 and
 * Color fields are scratch values reused on every call, so a tint result must be used before the
 * next tint.
 */
package com.dravorio.liner.color;

import java.util.Comparator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * A level's board: its dots (HintLabel actors), its lines (LevelItem actors) and the stroke in
 * progress. The dots draw themselves; the lines and the stroke are drawn with a ShapeRenderer in
 * drawDebug, which the screens call before the stage draws.
 */
public class Board extends WidgetGroup {
    /**
     * Orders dots by id, numerically ("2" before "10").
     */
    public static final Comparator<HintLabel> DOT_COMPARATOR = new Comparator<HintLabel>() {
        @Override
        public int compare(HintLabel a, HintLabel b) {
            // Example: "9" and "10" differ in length, so "9" sorts first; equal lengths fall back
            // to string order, which matches numeric order for ids without leading zeros.
            int byLength = a.getText().length() - b.getText().length();
            return byLength != 0 ? byLength : a.getText().compareTo(b.getText());
        }
    };

    private final Array<HintLabel> dots = new Array<HintLabel>();
    private final Array<LevelItem> lines = new Array<LevelItem>();
    private DotSelection selection;
    private final Vector2 from = new Vector2();
    private final Vector2 to = new Vector2();
    private final Vector2 side = new Vector2();
    private final Color color = new Color();

    public Board() {
        super();
    }

    public Array<HintLabel> getDots() {
        return dots;
    }

    /**
     * The lines in the order of the solution: each line's end is the next one's start.
     */
    public Array<LevelItem> getLines() {
        return lines;
    }

    public DotSelection getSelection() {
        return selection;
    }

    public void setSelection(DotSelection selection) {
        this.selection = selection;
    }

    public void addDot(HintLabel dot) {
        dots.add(dot);
        addActor(dot);
    }

    public void addLine(LevelItem line) {
        // The id is set before adding, so it equals the line's index in lines, starting at 0.
        line.id = lines.size;
        lines.add(line);
        addActor(line);
    }

    /**
     * Moves every dot's centre c to (x, y) + c * scale and sizes the board to its dots.
     */
    public void layoutDots(float x, float y, float scale) {
        for (HintLabel dot : dots) {
            // Reads each dot's current centre as grid coordinates, so this must run only once; a
            // second call would scale the positions again.
            dot.setPosition(x + dot.getX(Align.center) * scale, y + dot.getY(Align.center) * scale, Align.center);
        }
        // pack sizes the board from getPrefWidth and getPrefHeight, the far edges of the placed
        // dots.
        pack();
    }

    @Override
    public float getPrefWidth() {
        float width = 0;
        // Starts at 0, so the size always reaches back to the board's origin, and a board with no
        // dots is 0 wide.
        for (HintLabel dot : dots) width = Math.max(width, dot.getX() + dot.getWidth());
        return width;
    }

    @Override
    public float getPrefHeight() {
        float height = 0;
        for (HintLabel dot : dots) height = Math.max(height, dot.getY() + dot.getHeight());
        return height;
    }

    /**
     * Draws the lines and the stroke into shapes, which is begun with ShapeType.Filled. Points are
     * taken to stage coordinates, so a board inside moved or scaled groups is drawn where its dots
     * are. Undrawn strokes are thin in the line's track colour, drawn ones thick in its colour; a
     * double line has two strokes side by side; a one-way line has an arrow at its middle.
     */
    @Override
    public void drawDebug(ShapeRenderer shapes) {
        // The appear and hint alphas need blending; the sprite batch sets its own state again.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Stage length of one local unit, so dot sizes, which are local, scale with the board;
        // e.g. a board inside a group scaled by 2 gives scale 2.
        float scale = localToStageCoordinates(from.set(1, 0)).dst(localToStageCoordinates(to.set(0, 0)));

        for (LevelItem line : lines) {
            // Skips the 0-pass placeholders for second passes of double lines.
            if (!line.isEnabled()) continue;
            float size = line.getStart().getSize() * scale;
            center(line.getStart(), from);
            center(line.getEnd(), to);
            // Sets to = from + (to - from) * shown, so shown 0.5 draws half the line from its
            // start.
            to.sub(from).scl(line.shown).add(from);
            // Unit normal to the line, used to offset double strokes and to widen the arrow; a
            // zero-length line leaves it at zero.
            side.set(to).sub(from).nor().rotate90(1);
            float alpha = line.getColor().a;

            // The glow is wider than the line and is drawn first, so the strokes cover its middle.
            if (line.flash > 0) {
                shapes.setColor(tint(line.getColor(), 0.4f * line.flash * alpha));
                shapes.rectLine(from, to, size * 1.4f);
            }
            if (line.passes == 2) {
                // Two strokes, each 0.35 sizes off the centre line; stroke k counts as drawn once
                // state exceeds k, so state 1 fills the first and state 2 fills both.
                float gap = size * 0.35f;
                for (int k = 0; k < 2; k++) {
                    float offset = k == 0 ? -gap : gap;
                    stroke(shapes, line, line.solved || line.getState() > k, size,
                        from.x + side.x * offset, from.y + side.y * offset,
                        to.x + side.x * offset, to.y + side.y * offset, alpha);
                }
            } else {
                stroke(shapes, line, line.solved || line.getState() > 0, size, from.x, from.y, to.x, to.y, alpha);
            }
            // The arrow shows only after the appear animation, so it never sits on a half-grown
            // line.
            if (line.getDirection() && line.shown >= 1f) {
                float mx = (from.x + to.x) / 2, my = (from.y + to.y) / 2;
                float ax = (to.x - from.x), ay = (to.y - from.y);
                float length = (float) Math.sqrt(ax * ax + ay * ay);
                if (length > 0) {
                    // Scales the direction to 0.6 sizes: the tip lies that far ahead of the
                    // midpoint and the base that far behind, 1.2 sizes wide.
                    ax = ax / length * size * 0.6f;
                    ay = ay / length * size * 0.6f;
                    // The arrow takes the colour the stroke under it lacks (track colour on a
                    // drawn line, line colour on an undrawn one), so it stays visible.
                    shapes.setColor(tint(line.solved || line.getState() > 0 ? line.trackColor : line.getColor(), alpha));
                    shapes.triangle(mx + ax, my + ay,
                        mx - ax + side.x * size * 0.6f, my - ay + side.y * size * 0.6f,
                        mx - ax - side.x * size * 0.6f, my - ay - side.y * size * 0.6f);
                }
            }
        }

        // the stroke from the last dot to the finger
        if (selection != null && selection.isDragging() && selection.getLastDot() != null) {
            HintLabel dot = selection.getLastDot();
            float size = dot.getSize() * scale;
            center(dot, from);
            // getPoint is in board coordinates, so it goes to the stage the same way the dots do.
            localToStageCoordinates(to.set(selection.getPoint()));
            shapes.setColor(tint(dot.getColor(), 1f));
            // Half a dot size thick, as thick as a drawn line, with a round end at the finger.
            shapes.rectLine(from, to, size * 0.5f);
            shapes.circle(to.x, to.y, size * 0.25f);
        }
    }

    private void stroke(ShapeRenderer shapes, LevelItem line, boolean drawn, float size,
            float x1, float y1, float x2, float y2, float alpha) {
        if (drawn) {
            shapes.setColor(tint(line.getColor(), alpha));
            // Drawn strokes are 0.5 dot sizes thick and undrawn ones 0.2.
            shapes.rectLine(x1, y1, x2, y2, size * 0.5f);
        } else {
            shapes.setColor(tint(line.trackColor, alpha));
            shapes.rectLine(x1, y1, x2, y2, size * 0.2f);
        }
    }

    private Color tint(Color rgb, float alpha) {
        // Writes into the shared color field; ShapeRenderer.setColor copies it, so a later tint
        // leaves shapes already set unchanged.
        return color.set(rgb.r, rgb.g, rgb.b, alpha);
    }

    private Vector2 center(HintLabel dot, Vector2 out) {
        // Writes the dot's centre in stage coordinates into out and returns out.
        return localToStageCoordinates(out.set(dot.getX(Align.center), dot.getY(Align.center)));
    }
}
