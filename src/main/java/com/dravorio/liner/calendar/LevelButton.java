/*
 * A level cell that paints its frame, thumbnail and mark itself with the batch, while the number
 * label is its only child actor. refresh reads the solved flags from Prefs and checks the
 * thumbnail file, which sets locked, completed and whether the label shows. The constructor calls
 * refresh once, and it has to be called again before later progress shows. draw tints the frame by
 * lock state, adds the thumbnail and mark, restores the batch colour and then lets the label draw
 * on top. The press highlight is the actor's alpha, which draw multiplies into every part.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.util.ResourceCache;

/**
 * One level of a pack on the level-select screen: a frame in the pack colour (grey while locked)
 * showing the level number, or the level's thumbnail once it is solved. A level opens once the
 * one before it is solved; the first level of a pack is always open.
 */
public class LevelButton extends WidgetGroup {
    private int pack;
    private int number;
    private boolean locked;
    private boolean completed;
    private TextureRegion frame;
    private TextureRegion solvedMark;
    private Texture thumbnail;
    private Label numberLabel;

    public LevelButton(LinerGame game, int pack, int index) {
        this.pack = pack;
        // number is zero-based: the label shows number + 1, and the Prefs keys and file name use
        // number itself.
        this.number = index;
        frame = game.resources.levelFrame;
        solvedMark = game.resources.solvedMarkRegion;

        numberLabel = new Label((index + 1) + "", new Label.LabelStyle(game.resources.titleFont, Color.WHITE));
        numberLabel.setAlignment(Align.center);
        numberLabel.pack();
        addActor(numberLabel);

        // Pressing an open level dims it until the screen clears the highlight; a touch that
        // ends off the button, or is taken over by the scroll pane, clears it at once.
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Locked buttons still take the touch through the ClickListener, but they are
                // never dimmed.
                if (!locked)
                    getColor().a = 0.6f;
                // Returning the parent's result keeps the ClickListener tracking the press, which
                // isOver and click detection need.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // x and y are in the listener actor's coordinates, so isOver tests against this
                // button's own bounds.
                if (!isOver(event.getListenerActor(), x, y))
                    clearHighlight();
                super.touchUp(event, x, y, pointer, button);
            }
        });

        refresh();
    }

    /**
     * Reads the solved flags and the thumbnail again, so progress made since shows.
     */
    public void refresh() {
        // Example: pack 2, number 3 is locked unless level_solved_2_2 is true; number 0 skips the
        // check, so a first level is never locked.
        locked = number > 0 && !Prefs.getBoolean("level_solved_" + pack + "_" + (number - 1));
        completed = Prefs.getBoolean("level_solved_" + pack + "_" + number);

        // Written by GameScreen when the level is won, e.g. "l2_5.cim" for pack 2, level 5.
        FileHandle file = Gdx.files.local("l" + pack + "_" + number + ".cim");
        // A solved level with no thumbnail file shows its number, and so does an unsolved level
        // even when a file exists.
        thumbnail = completed && file.exists() ? ResourceCache.get(file) : null;

        // The label is the only child, so hiding it leaves only what draw paints itself.
        numberLabel.setVisible(thumbnail == null);
    }

    public void clearHighlight() {
        // Restores full alpha; draw multiplies this into the frame, thumbnail and mark alike.
        getColor().a = 1f;
    }

    public int getNumber() {
        return number;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void layout() {
        // Centres the packed label in whatever size the parent gives the button.
        numberLabel.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    @Override
    public float getPrefWidth() {
        // The preferred size is the frame region's pixel size, so the frame is drawn unscaled
        // unless a parent stretches the button.
        return frame.getRegionWidth();
    }

    @Override
    public float getPrefHeight() {
        return frame.getRegionHeight();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Saved so the tints set below do not leak into what the batch draws next.
        float packedColor = batch.getPackedColor();
        float alpha = getColor().a * parentAlpha;

        // Read on every draw, so a theme change to Palette.primary shows on open levels at once.
        Color color = locked ? Palette.normal : Palette.primary;
        batch.setColor(color.r, color.g, color.b, alpha);
        batch.draw(frame, getX(), getY(), getWidth(), getHeight());

        // White keeps the thumbnail and mark in their own colours, changed only by alpha.
        batch.setColor(1f, 1f, 1f, alpha);
        // The thumbnail keeps its own size (at most 3/4 of the frame), centred in the frame.
        if (thumbnail != null)
            batch.draw(thumbnail, getX(Align.center) - thumbnail.getWidth() / 2f, getY(Align.center) - thumbnail.getHeight() / 2f);
        // A solved level carries the mark in its lower right corner (y grows downward).
        if (completed)
            batch.draw(solvedMark, getX() + getWidth() - solvedMark.getRegionWidth() * 2f, getY() + getHeight() - solvedMark.getRegionHeight() * 2f);

        // Restored before super.draw, so the label draws with the batch colour the parent set.
        batch.setPackedColor(packedColor);
        // Draws the children, which here is only the number label, over the frame and thumbnail.
        super.draw(batch, parentAlpha);
    }
}
