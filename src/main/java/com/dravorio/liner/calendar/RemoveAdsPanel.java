/*
 * A panel near the top of the screen that draws a background image and holds one button. Tapping
 * the button shows an interstitial, logs the tap and starts the remove-ads purchase.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.screen.BaseScreen;
import com.dravorio.liner.ads.AdManager;

public class RemoveAdsPanel extends WidgetGroup {
    private LinerGame game;
    private TextureRegion region;
    private Button button;


    public RemoveAdsPanel(final LinerGame game) {
        this.game = game;

        region = this.game.resources.removeAdsPanel;

        // The width is the smaller of the screen width and LinerGame.panelHeight. The panel's
        // top-centre point sits panelOffsetY below the top of the screen.
        setSize(Math.min(BaseScreen.screenWidth, LinerGame.panelHeight), LinerGame.panelHeight);
        setPosition(BaseScreen.screenWidth / 2f, BaseScreen.screenHeight - LinerGame.panelOffsetY, Align.top);

        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = new TextureRegionDrawable(this.game.resources.removeAdsButton);
        button = new Button(style);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AdManager.showInterstitial();
                game.tracker.trackEventWithParams("remove_ads_from_placeholder", null, false);
                game.billing.purchaseRemoveAds();
            }
        });
        // Puts the button's top-right corner at the panel's right edge, 1 unit above the panel's
        // bottom, so the button hangs mostly below the panel.
        button.setPosition(getWidth(), 1f, Align.topRight);
        addActor(button);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The background is stretched to the panel's size, honouring scale and rotation, and then
        // the children draw over it.
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        super.draw(batch, parentAlpha);
    }
}
