package com.dravorio.liner;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.dravorio.liner.ads.AdListener;
import com.dravorio.liner.ads.AdManager;
import com.dravorio.liner.platform.Billing;
import com.dravorio.liner.platform.PlatformServices;
import com.dravorio.liner.platform.PurchaseListener;
import com.dravorio.liner.platform.ScreenNavigator;
import com.dravorio.liner.screen.BaseScreen;
import com.dravorio.liner.screen.DebugScreen;
import com.dravorio.liner.screen.GameScreen;
import com.dravorio.liner.screen.LevelScreen;
import com.dravorio.liner.screen.LoadScreen;
import com.dravorio.liner.screen.SettingsScreen;
import com.dravorio.liner.screen.SettingsScreen2;
import com.dravorio.liner.screen.SplashScreen;
import com.dravorio.liner.util.Log2;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.util.ResourceCache;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class LinerGame implements ApplicationListener {
    public static String privacyUrl = "https://www.mopub.com/legal/privacy/";
    public static String partnersUrl = "https://www.mopub.com/legal/partners/";
    public static String gdprUrl = "https://api.game-studio.example/public/api_gdpr/v_1/index.php";
    public static String priceMonthly = "0.99";
    public static String priceYearly = "0.99";
    public static String pendingMessage = "";
    public static String storeName = "";
    public static String shareText = "";
    public static String shareCode = "";
    public static String termsUrl = "https://game-studio.example/terms-of-service.html";
    public static String privacyPolicyUrl = "https://game-studio.example/privacy-policy.html";
    public static String supportText = "";
    public static String facebookUrl = "https://www.facebook.com/Example-Game-Community/";
    public static String supportEmail = "support@game-studio.example";
    public static boolean narrowScreen;
    public static float bannerHeight = 115.0f;
    public static float interstitialWidth = 1000.0f;
    public static float buttonWidth = 250.0f;
    public static float panelHeight = 300.0f;
    public static boolean bannerCover;
    public static boolean fitsPanel = true;
    public static float elapsedTime;
    public static boolean paused;
    public static boolean rewardPending;
    public static boolean exitRequested;
    public static boolean fairyPending;
    public static String launchText = "";
    public static String[] tips;
    public static String[] hints;
    public static boolean adsReady;
    public static boolean debug;
    public static boolean trackScreens;
    public static boolean unlockAllPacks;
    public static boolean forceClose;
    public static boolean bigButtons;
    public static boolean largeScreen;
    public static boolean wideLayout;
    public static float bottomMargin;
    public static float minWidth;
    public static float panelOffsetY;
    public static String rateUrl = "https://play.google.com/store/apps/details?id=com.dravorio.liner";
    public static String removeAdsSku = "remove_ads";
    public static String unlockSku = "unlimited_hints";
    public static String[] levelPackSkus = new String[30];
    public static String[] levelPackPrices = new String[30];
    static {
        for (int i = 0; i < levelPackSkus.length; i++) {
            levelPackSkus[i] = "levelpack_" + i;
            levelPackPrices[i] = "0.99";
        }
    }
    public Platform platform;
    public PlatformServices tracker;
    public PurchaseListener purchases;
    public ScreenLoader resources;
    public ScreenNavigator navigator;
    public AdManager adManager;
    public AdListener adListener;
    public Billing billing;
    public boolean adsRemoved;
    public boolean dailyBonusDisabled;
    protected BaseScreen screen;
    public boolean ready;
    protected TextureAtlasLoader.TextureAtlasParameter atlasParameter;
    private BaseScreen.ScreenCallback screenHandler;
    public AssetManager assetManager;


    public LinerGame(final Platform platform) {
        this.platform = platform;
    }

    @Override

    public void create() {
        // Created first, since later steps here read and write Prefs.
        new Prefs();
        // First launch: a guid is made, stored and reported once.
        if (Prefs.getString("guid").isEmpty()) {
            String guid = UUID.randomUUID().toString();
            Prefs.putString("guid", guid);
            Analytics.reportInstall(null, guid);
        }
        // Layout statics are set before assets and any screen are built.
        this.calculateLayout();
        Assets.init(launchText);
        resources = new ScreenLoader(this);
        adManager = new AdManager();
        setScreen(new SplashScreen(this));
        Gdx.input.setCatchBackKey(true);
        if (tracker != null) {
            tracker.showRateDialog();
        }
        long time = System.currentTimeMillis();
        // Written on the first create only. confirmConsent measures elapsed seconds from this value.
        if (Prefs.getLong("first_launch_time") == -1)
            Prefs.putLong("first_launch_time", time);
    }


    public void startSession() {
        HashMap<String, String> apiData = new HashMap<String, String>();
        apiData.put("action", "session_start");
        // Until consent is confirmed, this posts a consent confirmation instead of session_start,
        // and this callback is not called.
        Analytics.sendRequest(new Analytics.ResponseCallback() {
            @Override
            public void onResponse(Analytics.ServerResponse result) {
                Log2.log(result.json.toString());

                if (result != null && result.code == Analytics.ResultCode.VALID_SUCCESS) {

                    try {
                        // If banner_cover can't be read, the rest of the answer is ignored.
                        bannerCover = result.json.getInt("banner_cover") == 1;
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        // Each block swallows its own failure, so a bad key skips only the setters
                        // after it in that block.
                        JSONObject adIntervals = result.json.getJSONObject("fairy_config");
                        com.dravorio.liner.color.Settings.getInstance().setBonusInterval(adIntervals.getInt("timingBonusInterval"));
                        com.dravorio.liner.color.Settings.getInstance().setBonusShowTime(adIntervals.getInt("timingBonusShowTime"));
                        com.dravorio.liner.color.Settings.getInstance().setFairyShowTime(adIntervals.getInt( "fairy_show_time"));
                        com.dravorio.liner.color.Settings.getInstance().setFairyShowTimeFast(adIntervals.getInt( "fairy_show_time_fast"));
                        com.dravorio.liner.color.Settings.getInstance().setBonusRequestTime(adIntervals.getInt( "fairy_request_time"));
                    } catch (Exception e) {
                    }

                    try {
                        com.dravorio.liner.color.Settings.getInstance().setPrizeFairy(result.json.getInt( "prize_fairy_hint"));
                        com.dravorio.liner.color.Settings.getInstance().setPrizeDaily(result.json.getInt( "prize_daily_hint"));
                        com.dravorio.liner.color.Settings.getInstance().setPriceForWin(result.json.getInt( "price_for_win"));
                        com.dravorio.liner.color.Settings.getInstance().setPrizeRewarded(result.json.getInt( "prize_rewarded_hint"));
                        com.dravorio.liner.color.Settings.getInstance().setInitialHint(result.json.getInt("initial_hint"));
                    } catch (Exception e) {}
                }
            }
        }, apiData);
        // Tracked immediately, whatever the server answers.
        if (tracker != null) {
            tracker.trackEventWithParams("session_start", null, false);
        }
    }

    public void calculateLayout() {
        // The aspect ratio decides which virtual side is fixed. Example: 1080x2340 (0.46) gives
        // width 750 and height about 1625. 1080x1920 (0.5625) gives height 1336 and width about
        // 751.5.
        if ((float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight() < 0.49f) {
            if (platform == Platform.IPHONE) {
                narrowScreen = true;
            }
            BaseScreen.screenWidth = 750.0f;
            BaseScreen.screenHeight = BaseScreen.screenWidth / ((float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight());
        } else {
            BaseScreen.screenHeight = 1336.0f;
            BaseScreen.screenWidth = BaseScreen.screenHeight / ((float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth());
        }
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        float xPpi = Gdx.graphics.getPpiX();
        float yPpi = Gdx.graphics.getPpiY();
        double x = width / xPpi;
        double y = height / yPpi;
        // Diagonal in inches from pixels and ppi. Example: 1080x1920 at 400 ppi is 2.7 by 4.8 in,
        // about 5.5 in, so not a tablet.
        float sizeInches = (float) Math.sqrt(Math.pow(x, 2.0d) + Math.pow(y, 2.0d));
        // scaleX divides heights and scaleY divides widths; the sizes below rely on that pairing.
        BaseScreen.scaleX = BaseScreen.screenHeight / height;
        BaseScreen.scaleY = BaseScreen.screenWidth / width;
        // 6 inches or more marks a tablet and picks the larger banner and interstitial sizes.
        if (sizeInches >= 6.0f) {
            Settings.tablet = true;
            bannerHeight = Log2.scale(90) * BaseScreen.scaleX + 3.0f;
            interstitialWidth = Log2.scale(728) * BaseScreen.scaleY;
        } else {
            bannerHeight = Log2.scale(50) * BaseScreen.scaleX + 3.0f;
            interstitialWidth = Log2.scale(320) * BaseScreen.scaleY;
        }
        buttonWidth = Log2.scale(250) * BaseScreen.scaleX;
        panelHeight = Log2.scale(300) * BaseScreen.scaleY;
        // The panel fits when its height is at most 90% of the virtual width.
        fitsPanel = panelHeight <= 0.9d * BaseScreen.screenWidth;
    }

    public void initScreen(BaseScreen screen, float x, float y) {
        // Built once, so the platform and tablet flag at the first call decide the handler type.
        if (screenHandler == null) {
            switch (platform) {
                case ANDROID:
                    screenHandler = new DebugScreen(this, x, y);
                    break;
                case HTML:
                case DESKTOP:
                    screenHandler = new SettingsScreen(this, x, y);
                    break;
                case AMAZON:
                    screenHandler = new DebugScreen(this, x, y);
                    break;
                case IPHONE:
                    if (Settings.tablet) {
                        screenHandler = new SettingsScreen(this, x, y);
                    } else {
                        screenHandler = new SettingsScreen2(this, x, y);
                    }
                    break;
            }
        }
        // The handler is cast to BaseScreen, so every handler built above must extend it.
        screen.changeScreen((BaseScreen) screenHandler);
        screenHandler.onScreenChange(screen);
    }


    public void showRewardedAd() {
        // Resets the interstitial timer, then hands rewarded=1 to the current screen.
        adManager.resetInterstitialTimer();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rewarded", "1");
        BaseScreen baseScreen = getScreen();
        if (baseScreen != null) {
            baseScreen.onPurchaseResult(params);
        }

    }

    @Override
    public void dispose() {
        if (screen != null) {
            // The screen is hidden before resources are released.
            screen.hide();
        }
        // If release throws, ResourceCache.dispose is skipped and the error is dropped.
        try {
            resources.release(this);
            ResourceCache.dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void resume() {
        // Splash and load screens only resume. The reset, fairy and interstitial steps below run
        // for other screens only.
        if (getScreen() != null && getScreen().getScreenType() == BaseScreen.ScreenType.SPLASH_SCREEN) {
            if (screen != null) {
                screen.resume();
            }
        } else if (getScreen() != null && getScreen().getScreenType() == BaseScreen.ScreenType.LOAD_SCREEN) {
            if (screen != null) {
                screen.resume();
            }
        } else {
            if (getScreen() != null) {
                // A game screen restarts its elapsed counter on every resume.
                if (getScreen().getScreenType() == BaseScreen.ScreenType.GAME_SCREEN) {
                    ((GameScreen) getScreen()).elapsed = 0.0f;
                }
            }
            if (screen != null) {
                screen.resume();
            }
            // A pending fairy is consumed once and replaces the current screen with a LevelScreen.
            if (fairyPending) {
                fairyPending = false;
                if (getScreen() != null) {
                    setScreen(new LevelScreen(this, -1, -1));
                }
            }
            try {
                // Wraps the current screen, which may be that LevelScreen, in a LoadScreen only
                // after "is_not_first" is set and AdManager allows "onResume". Errors are ignored.
                if (Prefs.getBoolean("is_not_first") && adManager != null && adManager.canShowInterstitial("onResume")) {
                    setScreen(new LoadScreen(getScreen()));

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void pause() {
        if (screen != null) {
            screen.pause();
        }
    }

    @Override
    public void render() {
        if (screen != null) {
            screen.render(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void resize(int width, int height) {
        if (screen != null) {
            screen.resize(width, height);
        }
    }

    public void setScreen(BaseScreen screen) {
        // The old screen is hidden before the new one activates; null just clears it.
        if (this.screen != null) {
            this.screen.hide();
        }
        this.screen = screen;
        if (this.screen != null) {
            this.screen.show();
            // Resized at once, so the new screen lays out for the current size without waiting for
            // a resize event.
            this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    public BaseScreen getScreen() {
        return screen;
    }


    public enum Platform {
        ANDROID, AMAZON, IPHONE, DESKTOP, HTML
    }
}
