/*
 * A single callback that draws with a ShapeRenderer.
 */
package com.dravorio.liner.color;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public interface ParticleCallback {
    void apply(ShapeRenderer shapes);
}
