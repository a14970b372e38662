package com.dravorio.liner.color;

import com.badlogic.gdx.graphics.glutils.r;

/**
 * Single-method interface, so a lambda can be passed as the callback.
 */
public interface ParticleCallback {
    void apply(r particle);
}
