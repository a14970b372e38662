/*
 * Holds every texture it creates in one static map until dispose frees them all; the map key
 * combines the file's path and its modification time.
 */
package com.dravorio.liner.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Textures the game makes at run time (level thumbnails), kept by file name until the game ends.
 */
public class ResourceCache {
    private static final ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();

    /** The texture of a file, loaded on first use; a rewritten file is loaded again. */
    public static Texture get(FileHandle file) {
        // A file "l1_0.cim" modified at 12345 gets the key "l1_0.cim@12345"; the older texture of
        // a rewritten file stays in the map until dispose.
        String key = file.path() + "@" + file.lastModified();
        Texture texture = textures.get(key);
        if (texture == null) {
            texture = new Texture(file);
            textures.put(key, texture);
        }
        return texture;
    }

    public static void dispose() {
        for (Texture texture : textures.values()) {
            texture.dispose();
        }
        // Clearing after disposing means a later get loads afresh instead of returning a disposed
        // texture.
        textures.clear();
    }
}
