/*
 * Promo creatives parsed from the config's promo section, with images filled in later by
 * loadImage, plus the promo count value.
 */
package com.dravorio.liner.ads;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class PromoConfig {
    static class PromoCreative {
        public String app, id, target;
        public TextureRegion image = new TextureRegion();

        public PromoCreative() {
        }
    }

    public Array<PromoCreative> creatives;
    public int count;
}
