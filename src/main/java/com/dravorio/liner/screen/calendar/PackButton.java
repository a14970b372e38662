/*
 * Renders a pack-list entry that switches between its own colour and the grey of Palette.normal
 * according to its disabled state, and can run one pooled particle effect over itself. unlock
 * clears the disabled state and plays a short scale pulse. startParticle takes an effect from the
 * caller's pool, and draw advances it by each frame's delta until it completes, then hands it back
 * to the pool. At most one effect is held at a time.
 */
package com.dravorio.liner.screen.calendar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;

/**
 * One entry of the pack list. A disabled button is a locked pack and is drawn in the dark grey
 * Palette.normal instead of its pack colour. The index is the pack number, or -1 for the
 * daily-challenge entry.
 */
public class PackButton extends TextButton {
    private int index;
    private ParticleEffectPool.PooledEffect particleEffect;

    public PackButton(LinerGame game, String name, int index, TextButtonStyle style) {
        super(name, style);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Opens the pack: it takes its colour again and pops out to 1.15 and back over 0.3 s.
     */
    public void unlock() {
        setDisabled(false);
        // A Button is a group, and a group applies its scale when drawing only while transform is
        // on; the centre origin makes the pulse grow about the middle rather than a corner.
        setTransform(true);
        setOrigin(Align.center);
        addAction(Actions.sequence(
                Actions.scaleTo(1.15f, 1.15f, 0.15f),
                Actions.scaleTo(1f, 1f, 0.15f)));
    }

    /**
     * Plays one effect from the pool over the button's centre, tinted with its colour. An effect
     * still playing is released first.
     */
    public void startParticle(ParticleEffectPool pool) {
        if (particleEffect != null) {
            particleEffect.free();
            particleEffect = null;
        }

        particleEffect = pool.obtain();
        particleEffect.allowCompletion();
        particleEffect.setPosition(getX(Align.center), getY(Align.center));

        for (int i = 0; i < particleEffect.getEmitters().size; i++) {
            // Three floats make one RGB triple, so every emitter's tint becomes the button's
            // colour without its alpha.
            particleEffect.getEmitters().get(i).getTint().setColors(new float[]{
                    getColor().r,
                    getColor().g,
                    getColor().b
            });
        }
        particleEffect.start();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        if (!isDisabled()) {
            super.drawBackground(batch, parentAlpha, x, y);
            return;
        }

        if (getBackground() == null) return;
        // Actor alpha times parentAlpha keeps the grey background fading together with its parent.
        batch.setColor(Palette.normal.r, Palette.normal.g, Palette.normal.b, getColor().a * parentAlpha);
        getBackground().draw(batch, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Drawn over the button until the effect completes, then released.
        if (particleEffect != null) {
            // The batch colour is saved and put back around the effect, so any colour the effect
            // leaves on the batch does not tint the actors drawn after this button.
            float packedColor = batch.getPackedColor();
            particleEffect.draw(batch, Gdx.graphics.getDeltaTime());
            batch.setPackedColor(packedColor);
            if (particleEffect.isComplete()) {
                particleEffect.free();
                particleEffect = null;
            }
        }
    }
}
