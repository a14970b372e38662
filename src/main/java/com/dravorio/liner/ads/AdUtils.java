/*
 * Static helpers for the ad package: logging gated by debugEnabled, decoding of the config text,
 * and loading promo images from a local file cache or over HTTP. decodeText reuses one shared
 * StringBuilder, and every placement check draws from the one Random. loadImage builds textures
 * only inside Gdx.app.postRunnable, so that work runs on the render thread whether the bytes come
 * from the network or from the cache; a failed cache read falls back to a forced download.
 */
package com.dravorio.liner.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.Random;

public class AdUtils {

    /**
     * Seeded with the current time, so fullscreen chance draws differ from run to run.
     */
    protected static Random random = new Random(System.currentTimeMillis());
    /**
     * Reused by every decodeText call, which empties it first.
     */
    static StringBuilder buffer = new StringBuilder();

    /**
     * False by default, in which case log writes nothing.
     */
    public static boolean debugEnabled;

    public static void log(String text) {
        if (debugEnabled) {
            Gdx.app.log("adModule", text);
        }
    }

    /**
     * Decode an encoded config string
     *
     * @param secret is the encoded string
     * @return is the decoded form, or an empty string on null input or failure
     */
    protected static String decodeText(String secret) {
        // The result is Base64 decoded, its characters reversed, and that text Base64 decoded
        // again; a null input or any failure on the way gives an empty string.
        String decoded;
        if (secret == null) {
            decoded = "";
        } else {
            try {
                // Decode the secret
                buffer.setLength(0);
                buffer.append(Base64Coder.decodeString(secret));
                // The reversal sits between the two decodes, so the first decode must yield the
                // reversed Base64 form of the final text.
                buffer = buffer.reverse();

                // Return decoded secret
                decoded = Base64Coder.decodeString(buffer.toString());
            } catch (Exception s) {
                log("decode error: " + s + "\n source text: " + secret);
                s.printStackTrace();
                // An empty result later makes JSON parsing in parseConfig fail.
                decoded = "";
            }
        }
        return decoded;
    }

    protected static void loadImage(final String url, final PromoConfig.PromoCreative creative, final ImageCallback callback, final boolean downloadAnyway) {
        // The cache file name is the text after the last '/', e.g. "a/b/pic.png" gives "pic.png",
        // so two URLs ending in the same name share one cache file.
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        //download the image when it is not cached or a reload is forced
        if (!Gdx.files.local(fileName).exists() || downloadAnyway) {
            //create request
            Net.HttpRequest request = new Net.HttpRequest("GET");
            request.setUrl(url);
            request.setTimeOut(10000);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    if (response != null) {
                        try {
                            final byte[] data = response.getResult();
                            // The bytes are read on the network thread, but Pixmap and Texture
                            // work is posted to the render thread, where libGDX expects GL calls.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final Pixmap pixmap = new Pixmap(data, 0, data.length);
                                        final Texture textureData = new Texture(pixmap);
                                        textureData.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                        final TextureRegion img = new TextureRegion(textureData);
                                        // The region is flipped vertically, as the cache branch
                                        // below also does, so both paths give the same
                                        // orientation.
                                        img.flip(false, true);
                                        img.split(textureData.getWidth(), textureData.getHeight());
                                        creative.image = img;
                                        if (callback != null)
                                            callback.onLoaded(creative);

                                        try {
                                            // The PNG is written after the callback so the next
                                            // load can use the cache; a write failure is only
                                            // logged, and the pixmap is disposed only after both
                                            // the texture and the file have used it.
                                            PixmapIO.writePNG(Gdx.files.local(fileName), pixmap);
                                        } catch (Exception ignore) {
                                            log("cache image error " + ignore.getMessage());
                                        }
                                        pixmap.dispose();
                                    } catch (Exception e) {
                                        // If the bytes cannot be made into a texture, the callback
                                        // still gets the creative, with its image left as it was.
                                        if (callback != null)
                                            callback.onLoaded(creative);
                                    }
                                }
                            });
                        } catch (Exception ignore) {
                        }
                    } else {
                        // A null response reports null, just as a failed or cancelled request
                        // does.
                        if (callback != null)
                            callback.onLoaded(null);
                    }
                }

                @Override
                public void failed(Throwable t) {
                    if (callback != null)
                        callback.onLoaded(null);
                }

                @Override
                public void cancelled() {
                    failed(null);
                }
            });
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Texture textureData = new Texture(Gdx.files.local(fileName));
                        creative.image = new TextureRegion(textureData);
                        creative.image.flip(false, true);
                        creative.image.setRegionWidth(textureData.getWidth());
                        creative.image.setRegionHeight(textureData.getHeight());
                        if (callback != null)
                            callback.onLoaded(creative);
                    } catch (Exception e) {
                        //if the error occurs while loading from cache, retry load from server
                        AdUtils.log("load image from cache failed " + e.getMessage());
                        // The retry passes downloadAnyway as true, which skips the cache check, so
                        // a cache failure leads to at most one download attempt and no further
                        // recursion.
                        loadImage(url, creative, callback, true);
                    }
                }
            });
        }
    }

    /**
     * Receives the creative once its image is set or could not be decoded, and null when the HTTP
     * request gave nothing.
     */
    protected interface ImageCallback {
        void onLoaded(PromoConfig.PromoCreative creative);
    }
}
