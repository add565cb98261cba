/*
 * Loads the packed texture atlas, every map and each map's sprite file, and checks that every
 * resource the game asks for by name is shipped and readable.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.obtetec.weltraumsoldat3d.rendering.sprite.SpriteManager;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.junit.Test;

import static org.junit.Assert.*;

public class DataTest {
    @Test
    public void everyMapAndAtlasRegionTheCodeAsksForIsShipped() throws Exception {
        TestGdx.install();
        TextureAtlas atlas = new TextureAtlas(Utils.loadRes("pack"));
        String[] names = {"crosshair", "hudBg", "gun", "gunHud", "head", "key", "fire", "pad", "doorButton",
                "gunButton", "joystickCircle", "joystickInnerCircle", "button"};
        for (String name : names) assertNotNull(name, atlas.findRegion(name));
        // Block textures are named tex1 to tex23 in the atlas.
        for (int i = 1; i <= 23; i++) assertNotNull("tex" + i, atlas.findRegion("tex" + i));
        // All regions must sit on a single texture page.
        assertEquals(1, atlas.getTextures().size());
        for (int n = 1; n <= Constants.NUM_MAPS; n++) {
            Map map = new Map(Utils.loadRes("maps/map" + n));
            assertNotNull("start of map " + n, map.startPos);
            // Each map has exactly one exit door.
            assertEquals(1, map.getDoorPositions(Map.DoorType.EXIT).size());
            // A null map renderer means only parsing and mesh building run.
            SpriteManager sm = new SpriteManager(new PerspectiveCamera(), Utils.loadRes("maps/map" + n + "sprites"), atlas, map, null);
            assertFalse(sm.getSprites().isEmpty());
        }
        for (String res : new String[] {"splash.png", "font.fnt", "font.png", "music/HighPass.mp3", "sounds/corpse.ogg"}) {
            assertTrue(res, Utils.loadRes(res).exists());
        }
    }
}
