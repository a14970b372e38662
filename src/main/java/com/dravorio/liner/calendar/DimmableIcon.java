/*
 * A button that draws a tinted icon centred beneath its own style drawing, using a darker tint
 * when disabled.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;

public class DimmableIcon extends Button {
    protected TextureRegion icon;
    private Color normalColor;
    private Color dimmedColor;

    public DimmableIcon(TextureRegion icon, Color color, ButtonStyle style) {
        super(style);
        this.icon = icon;
        this.normalColor = color.cpy();
        // mul scales alpha as well as colour, so alpha is set back to 1 to keep the dimmed icon
        // opaque at 60% of each colour channel.
        this.dimmedColor = new Color(color).mul(0.6f);
        this.dimmedColor.a = 1.0f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float packedColor = batch.getPackedColor();

        if ( isDisabled() )
            batch.setColor(dimmedColor);
        else
            batch.setColor(normalColor);

        batch.draw(icon, getX(Align.center) - icon.getRegionWidth() / 2f, getY(Align.center) - icon.getRegionHeight() / 2f);
        // The caller's tint is restored before the button draws its style and children over the
        // icon.
        batch.setPackedColor(packedColor);

        super.draw(batch, parentAlpha);
    }
}
