/*
 * Tests sprite pickup, shooting, enemy fire, key dropping and saving on map 1. Each test gets a
 * fresh SpriteManager from sprites, which writes "x z index" lines to an external file, places the
 * camera and builds a renderer and door manager. The tests then move cam.position or cam.direction
 * and check return values, Player fields and the live sprite list.
 */
package com.obtetec.weltraumsoldat3d.rendering;

import com.obtetec.weltraumsoldat3d.DoorManager;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.TestGdx;
import com.obtetec.weltraumsoldat3d.entities.Enemy;
import com.obtetec.weltraumsoldat3d.entities.Player;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.obtetec.weltraumsoldat3d.rendering.map.BlockTextures;
import com.obtetec.weltraumsoldat3d.rendering.map.RoomMeshRenderer;
import com.obtetec.weltraumsoldat3d.rendering.sprite.Sprite;
import com.obtetec.weltraumsoldat3d.rendering.sprite.SpriteManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class SpriteManagerTest {
    private Map map;
    private PerspectiveCamera cam;
    private TextureAtlas atlas;
    /**
     * Rebuilt on each sprites call so the manager and renderer share the current camera.
     */
    private RoomMeshRenderer rmr;

    @Before
    public void setUp() throws Exception {
        TestGdx.install();
        atlas = new TextureAtlas(Utils.loadRes("pack"));
        BlockTextures.setupRegions(atlas);
        map = new Map(Utils.loadRes("maps/map1"));
        cam = new PerspectiveCamera(40, 800, 480);
        cam.direction.set(1, 0, 0);
    }

    /** map 1 with the given sprites ("x z index" a line), the camera at (x, z) facing +x */
    private SpriteManager sprites(String text, float x, float z) {
        cam.position.set(x, 0, z);
        FileHandle fh = Gdx.files.external("testsprites");
        // Passing false overwrites the file, so sprites from an earlier call do not carry over.
        fh.writeString(text, false);
        rmr = new RoomMeshRenderer(map, cam, new DoorManager(cam.position, map));
        SpriteManager sm = new SpriteManager(cam, fh, atlas, map, rmr);
        sm.updateSpritesToDraw(map.posTakenByRoom(new Pos(1, 1)), map.posTakenByRoom(new Pos(10, 1)));
        return sm;
    }

    @Test
    public void picksUpMedpackAmmoAndKey() throws Exception {
        SpriteManager sm = sprites("3.5 1.5 3\n4.5 1.5 4\n5.5 1.5 10\n", 3.5f, 1.5f);
        Player player = new Player();
        player.healthPoints = 90;
        // The index-3 item under the camera raises health from 90 to 100, yet pickup returns
        // false. Moving x to the next items collects 140 ammo and then the key, for a score of 20
        // and an empty list.
        assertFalse(sm.tryItemPickup(player));
        assertEquals(100, player.healthPoints);
        cam.position.x = 4.6f;
        sm.tryItemPickup(player);
        assertEquals(140, player.ammo);
        cam.position.x = 5.4f;
        sm.tryItemPickup(player);
        assertTrue(player.hasKey);
        assertEquals(20, player.score);
        assertTrue(sm.getSprites().isEmpty());
    }

    @Test
    public void blockingSpriteStopsOnlyStepsTowardIt() throws Exception {
        SpriteManager sm = sprites("4.5 1.5 6\n", 3.5f, 1.5f);
        Player player = new Player();
        assertFalse(sm.tryItemPickup(player));
        // At x 4.1 the player is 0.4 short of the index-6 sprite and pickup returns true. Back at
        // 3.5 it returns false again. An index-14 sprite 0.3 away gives false.
        cam.position.x = 4.1f;
        assertTrue(sm.tryItemPickup(player));
        cam.position.x = 3.5f;
        assertFalse(sm.tryItemPickup(player));
        assertFalse(sprites("4.5 1.5 14\n", 4.2f, 1.5f).tryItemPickup(player));
    }

    @Test
    public void threeShotsKillAnEnemyUnlessAWallIsBetween() throws Exception {
        SpriteManager sm = sprites("5.5 1.5 0\n", 2.5f, 1.5f);
        Enemy enemy = (Enemy)sm.getSprites().get(0);
        // The first shot turns the enemy to index 8 without a kill. The third returns true and
        // replaces it with a non-Enemy sprite of index 2, which a fourth shot does not count.
        assertFalse(sm.tryEnemyShoot());
        assertEquals(8, enemy.spriteIndex);
        assertFalse(sm.tryEnemyShoot());
        assertTrue(sm.tryEnemyShoot());
        Sprite corpse = sm.getSprites().get(0);
        assertFalse(corpse instanceof Enemy);
        assertEquals(2, corpse.spriteIndex);
        assertFalse(sm.tryEnemyShoot());

        cam.direction.set(0, 0, 1);
        assertFalse("enemy not in the crosshair", sprites("5.5 1.5 0\n", 2.5f, 1.5f).tryEnemyShoot());

        cam.direction.set(1, 0, 0);
        sm = sprites("10.5 2.5 0\n", 6.5f, 2.5f);
        // Seen from (6.5, 2.5), the enemy at (10.5, 2.5) is not hit and keeps index 0.
        assertFalse(sm.tryEnemyShoot());
        assertEquals(0, sm.getSprites().get(0).spriteIndex);
    }

    @Test
    public void enemyPlasmaShotHurtsThePlayer() throws Exception {
        SpriteManager sm = sprites("4.5 1.5 0\n", 2.0f, 1.5f);
        Player player = new Player();
        // The first draw returns true and adds a second sprite. Because all is the live list, its
        // size after the loop shows that sprite removed once it has taken 10 health.
        assertTrue(sm.draw(Gdx.gl10));
        List<Sprite> all = sm.getSprites();
        assertEquals(2, all.size());
        for (int frame = 0; frame < 20 && player.healthPoints == 100; frame++) {
            sm.draw(Gdx.gl10);
            sm.tryItemPickup(player);
        }
        assertEquals(90, player.healthPoints);
        assertEquals(1, all.size());
    }

    @Test
    public void droppedKeyCanBeCollectedAgain() throws Exception {
        SpriteManager sm = sprites("", 2.5f, 2.5f);
        Player player = new Player();
        // With no sprites loaded, the key dropped at the camera is picked up at once.
        sm.playerDropsKey(cam.position);
        sm.tryItemPickup(player);
        assertTrue(player.hasKey);
        assertTrue(sm.getSprites().isEmpty());
    }

    @Test
    public void savedSpritesReadBackTheSame() throws Exception {
        SpriteManager sm = sprites("3.5 1.5 3\n13.5 1.5 0\n12.5 2.5 10\n", 2.5f, 2.5f);
        sm.getSprites().add(new Sprite(6.25f, 4.75f, 14, false));
        FileHandle out = Gdx.files.external("saved");
        sm.saveSpritesToFile(out);
        // Reads back with a null renderer. Positions must match exactly (delta 0), and classes and
        // indices must survive, including the Sprite added straight to the list.
        List<Sprite> read = new SpriteManager(cam, out, atlas, map, null).getSprites();
        assertEquals(4, read.size());
        for (int i = 0; i < read.size(); i++) {
            Sprite a = sm.getSprites().get(i), b = read.get(i);
            assertEquals(a.getClass(), b.getClass());
            assertEquals(a.x, b.x, 0);
            assertEquals(a.z, b.z, 0);
            assertEquals(a.spriteIndex, b.spriteIndex);
        }
    }
}
