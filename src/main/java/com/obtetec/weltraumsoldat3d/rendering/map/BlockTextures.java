/*
 * Fills the shared texRegions array from a texture atlas, slot i holding region tex(i+1).
 * setupRegions must run before anything reads the array.
 */
package com.obtetec.weltraumsoldat3d.rendering.map;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class BlockTextures {
    static TextureRegion[] texRegions = new TextureRegion[23];

    public static void setupRegions(TextureAtlas atlas) {
        for(int i = 0; i < texRegions.length; i++) {
            texRegions[i] = atlas.findRegion("tex"+(i+1));
        }
    }
}
