/*
 * A round hint marker drawn from the dot region, tinted by its actor color and centered in its
 * bounds, with an optional particle burst. startParticle takes a pooled effect, tints it with the
 * current color and places it at the center. draw renders the region, then advances the effect by
 * the frame delta until it completes, when it goes back to the pool. showAnimated, hideAnimated
 * and reset drive the scale and fade actions, and hitTest checks a point against the bounds.
 */
package com.dravorio.liner.color;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.util.Log2;

public class HintLabel extends Widget {
    private LinerGame game;
    private String text;
    private TextureRegion region;
    private ParticleEffectPool.PooledEffect particleEffect;
    private float size;

    public HintLabel(LinerGame game, float x, float y, String text) {
        super();

        this.game = game;
        this.text = text;
        region = game.resources.dotRegion;
        // Half of region.getRegionWidth(). It scales every offset below.
        size = region.getRegionWidth() / 2;

        setColor(Palette.hintColor);

        // The bounds form a square 1.8 times the region width, centered on (x, y). With a region
        // width of 40, size is 20, so the box starts 36 left of and below (x, y) and is 72 by 72.
        // An odd width such as 41 still gives a size of 20, because the halving is integer
        // division.
        setBounds(x - size * 1.8f, y - size * 1.8f, size * 2 * 1.8f, 1.8f * (size * 2));
        // The origin is the center, so the scale actions below grow and shrink the dot around its
        // middle.
        setOrigin(Align.center);
    }

    /**
     * Releases any earlier effect first, so a label never holds two. The returned effect is the
     * one later drawn in draw(batch, ...).
     */
    public ParticleEffectPool.PooledEffect startParticle(ParticleEffectPool template, boolean resource) {
        if (particleEffect != null) {
            particleEffect.free();
            particleEffect = null;
        }

        Log2.log("particle added");

        particleEffect = template.obtain();
        // allowCompletion lets continuous emitters run out, so isComplete can become true and draw
        // can free the effect.
        particleEffect.allowCompletion();
        particleEffect.setPosition(getX(Align.center), getY(Align.center));

        // tint every emitter with the label's current color
        for (int i = 0; i < particleEffect.getEmitters().size; i++) {
            particleEffect.getEmitters().get(i).getTint().setColors(new float[]{
                    getColor().r,
                    getColor().g,
                    getColor().b
            });
        }
        particleEffect.start();

        return particleEffect;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch color is saved here and restored at the end, so this actor's tint does not
        // carry over to later draws.
        float packedColor = batch.getPackedColor();

        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);

        // Centers the region scaled by getScaleX() and getScaleY(). With region.getRegionWidth() 40 and getScaleX() 1.5, the offset is
        // 30 and the width is 60.
        float x = getX(Align.center) - region.getRegionWidth() / 2 * getScaleX();
        float y = getY(Align.center) - region.getRegionHeight() / 2 * getScaleY();
        float originX = getOriginX();
        float originY = getOriginY();
        float width = getScaleX() * region.getRegionWidth();
        float height = getScaleY() * region.getRegionHeight();
        batch.draw(region, x, y, originX, originY, width, height, getScaleX(), getScaleY(), getRotation());

        // The effect is drawn only while isComplete() is false. Once isComplete() turns true after a draw, it is
        // released and dropped, so later frames skip it.
        if (particleEffect != null && !particleEffect.isComplete()) {
            particleEffect.draw(batch, Gdx.graphics.getDeltaTime());
            if (particleEffect.isComplete()) {
                particleEffect.free();
                particleEffect = null;
                Log2.log("particle deleted");
            }
        }

        batch.setPackedColor(packedColor);
    }

    public boolean hitTest(float x, float y) {
        // The inequalities are strict, so a point lying exactly on an edge counts as a miss.
        return getX() < x && x < getX(Align.right) && getY() < y && y < getY(Align.top);
    }

    public void showAnimated(float delay) {
        // Alpha starts at 0. After the delay, the dot fades in while shrinking from 1.4 to 1 over
        // 0.375 s, then bounces to 1.1 and back.
        setColor(getColor().r, getColor().g, getColor().b, 0f);
        setScale(1.4f);
        addAction(Actions.addAction(
                Actions.sequence(
                        Actions.delay(delay),
                        Actions.parallel(
                                Actions.scaleTo(1f, 1f, 0.375f),
                                Actions.fadeIn(0.375f)),
                        Actions.scaleTo(1.1f, 1.1f, 0.167f),
                        Actions.scaleTo(1f, 1f, 0.125f))));
    }

    public void hideAnimated() {
        // Loops a pulse with no end: each 0.9 s cycle waits 0.3 s, scales to 1.2 over 0.3 s and
        // returns to 1 over 0.3 s. Only clearActions, as in reset, stops it.
        addAction(Actions.forever(
                Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.scaleTo(1.2f, 1.2f, 0.3f),
                        Actions.scaleTo(1f, 1f, 0.3f))));
    }

    public void reset() {
        // Clears every action, including the endless pulse, and restores the scale, but leaves
        // alpha as it was.
        clearActions();
        setScale(1f, 1f);
    }

    public float getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    /**
     * Frees the effect at once, even if it has not completed.
     */
    public void clearParticle() {
        if (particleEffect != null) {
            particleEffect.free();
            particleEffect = null;
        }
    }

    public LinerGame getGame() {
        return game;
    }
}
