/*
 * A fixed-height bar whose only child is a centred title label. Its width always follows the
 * screen width, and its height follows the back icon. The background is not drawn by the stage; it
 * is painted through drawDebug from the bar's current bounds, so it tracks any action that moves
 * the bar.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.screen.BaseScreen;

/**
 * The title bar at the top of a screen: the title text centred on a band as wide as the screen.
 * Screens add their buttons to it. The band is painted by drawDebug, which the screens call in
 * their filled ShapeRenderer pass before the stage draws the text and buttons over it.
 */
public class LevelTitle extends WidgetGroup {

    private Label titleLabel;
    private float barHeight;

    public LevelTitle(LinerGame game, String title) {
        // A third taller than the back icon the screens place in it.
        barHeight = game.resources.backIcon.getRegionHeight() * 4f / 3f;

        // White text over the primary band; packed once here, so layout only needs to centre it.
        titleLabel = new Label(title, new Label.LabelStyle(game.resources.titleFont, Color.WHITE));
        titleLabel.setAlignment(Align.center);
        titleLabel.pack();
        addActor(titleLabel);
    }

    @Override
    public void layout() {
        // Centres the label in the bar's current size.
        titleLabel.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    @Override
    public float getPrefWidth() {
        // Read on each layout, so the bar spans BaseScreen.screenWidth as it stands at that time.
        return BaseScreen.screenWidth;
    }

    @Override
    public float getPrefHeight() {
        // Fixed in the constructor from the back icon's region height, e.g. a 48 pixel icon gives
        // a 64 pixel bar.
        return barHeight;
    }

    /**
     * Paints the band in Palette.primary where the bar stands now, so it follows the bar when a
     * screen slides it in. Needs a ShapeRenderer begun with ShapeType.Filled.
     */
    @Override
    public void drawDebug(ShapeRenderer shapes) {
        shapes.setColor(Palette.primary);
        shapes.rect(getX(), getY(), getWidth(), getHeight());
    }
}
