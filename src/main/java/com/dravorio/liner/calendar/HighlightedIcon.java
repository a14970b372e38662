/*
 * A dimmable icon with a badge hanging below it. A child group draws the badge twice, a white copy
 * 15% larger behind a copy in the highlight colour, and then a text label on top. The group is
 * sized to the badge and the label is placed inside it. The group is then centred horizontally on
 * the icon and lowered by 70% of its height.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;

public class HighlightedIcon extends DimmableIcon {

    private float pulseScale = 1.15f;
    private TextureRegion badge;
    private Color highlightColor;
    private Color glowColor;
    private BitmapFont font;
    private WidgetGroup shadow;
    private Label label;

    public HighlightedIcon(LinerGame game, Color normalColor, Color highlightColor, Color glowColor, ButtonStyle style) {
        // The dimmable base icon is drawn by the parent class; badge is only used for the badge.
        super(game.resources.iconBackground, normalColor, style);

        this.badge = game.resources.badgeRegion;
        this.highlightColor = highlightColor;
        this.glowColor = glowColor;
        this.font = game.resources.counterFont;

        shadow = new WidgetGroup() {
            float drawScale = .5f;

            @Override
            public void draw(Batch batch, float parentAlpha) {
                float packedColor = batch.getPackedColor();
                batch.setColor(Color.WHITE);
                // Both badge copies are drawn at half size and centred on the label. A 64-pixel
                // badge gives a 36.8 white copy behind a 32 coloured one, so the white shows as a
                // rim.
                batch.draw(badge, label.getX(Align.center) - badge.getRegionWidth() * pulseScale * this.getScaleX() / 2 * drawScale, label.getY(Align.center) - badge.getRegionHeight() * pulseScale * this.getScaleY() / 2 * drawScale, drawScale * (badge.getRegionWidth() * pulseScale * this.getScaleX()), drawScale * (badge.getRegionHeight() * pulseScale * this.getScaleY()));
                batch.setColor(HighlightedIcon.this.highlightColor);
                batch.draw(badge, label.getX(Align.center) - badge.getRegionWidth() * this.getScaleX() / 2 * drawScale, label.getY(Align.center) - badge.getRegionHeight() * this.getScaleY() / 2 * drawScale, drawScale * (badge.getRegionWidth() * this.getScaleX()), drawScale * (badge.getRegionHeight() * this.getScaleY()));
                // The tint is restored before the children draw, so the label keeps its own glow
                // colour.
                batch.setPackedColor(packedColor);
                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefWidth() {
                return badge.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return badge.getRegionHeight();
            }
        };
        // pack sizes the group to badge so the label placement below can use its width and height.
        shadow.pack();

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, glowColor);
        // Starts with empty text and uses glowColor as its font colour, centred at 60% of the
        // badge width.
        label = new Label("", labelStyle);
        label.setAlignment(Align.center);
        label.setPosition(shadow.getWidth() * 0.6f, shadow.getHeight() / 2f, Align.center);
        shadow.addActor(label);
        // x centres the badge under the icon, and the negative y puts 70% of the badge below the
        // icon's bottom edge.
        shadow.setPosition(getWidth() * 0.5f - shadow.getWidth() / 2f * shadow.getScaleX(), -shadow.getHeight() * 0.7f * shadow.getScaleY());
        addActor(shadow);
    }
}
