/*
 * Draws a counter badge over a DimmableIcon. Its Label first paints the badge region twice, a
 * white enlarged layer and then a bgColor layer at badge size, both centred on the label, before
 * drawing the text. setCount stores the count and shows it with a short bounce, and act checks it
 * once a second, putting AD in the label while it is zero. showLabel attaches the label near the
 * icon's lower-right corner and reset detaches it.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.ads.AdManager;

public class CounterActor extends DimmableIcon {
    private AdManager ads;
    private TextureRegion badge;
    private Color bgColor;
    private Color textColor;
    private BitmapFont font;
    private Label label;
    /**
     * Seconds since the last zero-count check; act resets it to 0 once it passes 1, dropping the
     * remainder.
     */
    float elapsed;
    /**
     * Never negative, because setCount clamps it: setCount(-2) stores 0.
     */
    private int count;
    /**
     * The outer badge layer is pulseScale times the inner one, and both are centred on the label.
     * An inner size of 40 gives an outer size of 46, which is 3 extra on each side.
     */
    private float pulseScale=1.15f;
    public CounterActor(LinerGame game, Color color, Color bgColor, Color textColor, Button.ButtonStyle style) {
        super (game.resources.iconBackground, color, style);
        
        this.ads = game.adManager;
        
        this.badge = game.resources.badgeRegion;
        
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.font = game.resources.counterFont;
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, textColor);
        this.label = new Label(""+count, labelStyle) {
            @Override
            public float getPrefWidth() {
                // The preferred size equals the badge region, so layouts give the label the
                // badge's footprint.
                return badge.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return badge.getRegionHeight();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The batch colour is saved here and restored before super.draw, so the text keeps
                // its own style colour and later draws see the original tint.
                float packedColor = batch.getPackedColor();
             
                batch.setColor(Color.WHITE);

                // first the enlarged backing, then the backing colour at its own size
                float x = label.getX(Align.center) -  badge.getRegionWidth() * pulseScale * getScaleX() / 2f;
                float y = label.getY(Align.center) - badge.getRegionHeight() * pulseScale * getScaleY() / 2f;
                float w = badge.getRegionWidth() * pulseScale * getScaleX();
                float h = badge.getRegionHeight() * pulseScale * getScaleY();
                batch.draw(badge, x, y, w, h);
                
                batch.setColor(bgColor);

                // Inner layer at plain badge size. A 40-wide badge at scale 0.5 is 20 wide here
                // and 23 in the outer layer, leaving 1.5 of white on each side.
                float innerX = label.getX(Align.center) - badge.getRegionWidth() * getScaleX() / 2f;
                float innerY = label.getY(Align.center) - badge.getRegionHeight() * getScaleY() / 2f;
                float innerW = badge.getRegionWidth() * getScaleX();
                float innerH = badge.getRegionHeight() * getScaleY();
                batch.draw(badge, innerX, innerY, innerW, innerH);
                batch.setPackedColor(packedColor);
                super.draw(batch, parentAlpha);
            }
        };
        label.setAlignment(Align.center);
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        // checked once a second: at a count of 0 the AD mark shows
        if ((elapsed += delta) > 1) {
            elapsed = 0;
            // Only a zero count changes the text here; other counts keep what setCount wrote.
            if (count == 0) {
                if (ads.hasActiveBanners()) {
                    label.setText("AD");
                } else {
                    label.setText("AD");
                }
            }
        }
    }
    
    public void showLabel() {
        addActor(label);
        // Centred at 90% of the icon region's width and 10% of its height, so a 100x100 icon puts
        // it at (90, 10).
        label.setPosition(icon.getRegionWidth() * .9f, icon.getRegionHeight() * .1f, Align.center);
    }
    
    public void reset() {
        label.remove();
    }
    
    @Override
    protected void setParent(Group layout) {
        super.setParent(layout);
        // label stays null until the constructor assigns it, so a parent change before then skips
        // positioning.
        if (label != null)
            label.setPosition(icon.getRegionWidth() * .9f, icon.getRegionHeight() * .1f, Align.center);
    }
    
    public void setCount(int value){
        count=Math.max(value, 0);
        label.setText(""+value);
        // Starting at half scale, the label grows to 1.1 in 0.125 s, then settles to 1 in about
        // 0.083 s.
        label.setScale(0.5f);
         // the number bounces when the hint count changes
        label.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.10f, 0.125f)
                ,  Actions.scaleTo(1f, 1f, 0.0833f)));
    }
}
