package com.dravorio.liner.color;

import com.badlogic.gdx.f.a.b.m;
import com.badlogic.gdx.graphics.g2d.l;
import com.dravorio.liner.util.Log2;

/**
 * Draws the game's hint region tinted with Palette.hintColor and keeps at most one particle effect
 * attached.
 */
public class HintLabel extends m {
    private com.dravorio.liner.LinerGame game;
    private String text;
    private l region;
    private com.badlogic.gdx.graphics.g2d.g.a_2 particleEffect;
    private float size;

    public HintLabel(com.dravorio.liner.LinerGame game, float x, float y, String str) {
        super();

        this.game = game;
        text = str;
        region = game.assets.hintRegion;
        // Half of region.d(). It scales every offset below.
        size = region.d() / 2;

        a(Palette.hintColor);

        // Offsets x and y by 1.8 * size and passes 1.8 * (2 * size) for both extents. For example,
        // size 20 gives offset 36 and extent 72.
        a(x - size * 1.8f, y - size * 1.8f, size * 2 * 1.8f, 1.8f * (size * 2));
        c(1);
    }

    /**
     * Releases any earlier effect first, so a label never holds two. The returned effect is the
     * one later drawn in a(batch, ...).
     */
    public com.badlogic.gdx.graphics.g2d.g.a_2 startParticle(com.badlogic.gdx.graphics.g2d.g template, boolean resource) {
        if (particleEffect != null) {
            particleEffect.g();
            particleEffect = null;
        }

        Log2.log("particle added");

        particleEffect = (com.badlogic.gdx.graphics.g2d.g.a_2) template.c();
        particleEffect.d();
        particleEffect.a(a(1), b(1));

        // tint every emitter with the label's current color
        for (int i = 0; i < particleEffect.f().b; i++) {
            ((com.badlogic.gdx.graphics.g2d.h) particleEffect.f().a(i)).f().a(new float[]{
                    w().I,
                    w().J,
                    w().K
            });
        }
        particleEffect.a();

        return particleEffect;
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        // Saved here and restored at the end, so the value set for this label does not carry into
        // later draws.
        float alpha = batch.e();

        // The fourth component is multiplied by parentAlpha. For example, 0.5 under a parent at
        // 0.5 gives 0.25.
        batch.a(w().I, w().J, w().K, w().L * parentAlpha);

        l region = this.region;
        // Centers the region scaled by t() and u(). With region.d() 40 and t() 1.5, the offset is
        // 30 and the width is 60.
        float x = a(1) - region.d() / 2 * t();
        float y = b(1) - region.e() / 2 * u();
        float originX = r();
        float originY = s();
        float width = t() * region.d();
        float height = u() * region.e();
        batch.a(region, x, y, originX, originY, width, height, t(), u(), v());

        // The effect is drawn only while e() is false. Once e() turns true after a draw, it is
        // released and dropped, so later frames skip it.
        if (particleEffect != null && !particleEffect.e()) {
            particleEffect.a(batch, com.badlogic.gdx.f_2.b.f());
            if (particleEffect.e()) {
                particleEffect.g();
                particleEffect = null;
                Log2.log("particle deleted");
            }
        }

        batch.a(alpha);
    }

    /**
     * The comparisons are strict, so a point exactly on an edge does not hit.
     */
    public boolean hitTest(float x, float y) {
        return k() < x && x < a(16) && l() < y && y < b(2);
    }

    public void showAnimated(float delay) {
        b(w().I, w().J, w().K, 0f);
        f(1.4f);
        a(com.badlogic.gdx.f.a.a.a_2.a(
                com.badlogic.gdx.f.a.a.a_2.a(
                        com.badlogic.gdx.f.a.a.a_2.c(delay),
                        com.badlogic.gdx.f.a.a.a_2.b(
                                com.badlogic.gdx.f.a.a.a_2.b(1f, 1f, 0.375f),
                                com.badlogic.gdx.f.a.a.a_2.b(0.375f)),
                        com.badlogic.gdx.f.a.a.a_2.b(1.1f, 1.1f, 0.167f),
                        com.badlogic.gdx.f.a.a.a_2.b(1f, 1f, 0.125f))));
    }

    public void hideAnimated() {
        a(com.badlogic.gdx.f.a.a.a_2.d(
                com.badlogic.gdx.f.a.a.a_2.a(
                        com.badlogic.gdx.f.a.a.a_2.c(0.3f),
                        com.badlogic.gdx.f.a.a.a_2.b(1.2f, 1.2f, 0.3f),
                        com.badlogic.gdx.f.a.a.a_2.b(1f, 1f, 0.3f))));
    }

    public void reset() {
        d();
        e(1f, 1f);
    }

    public float getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    /**
     * Does nothing when no effect is attached.
     */
    public void clearParticle() {
        if (particleEffect != null) {
            particleEffect.g();
            particleEffect = null;
        }
    }

    public com.dravorio.liner.LinerGame getGame() {
        return game;
    }
}
