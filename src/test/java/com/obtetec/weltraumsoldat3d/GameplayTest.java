/*
 * Drives the whole game without a window through TestGdx. Each test sets scripted keys, buttons or
 * touches, renders frames of GameScreen, Launcher or EditorScreen, and reads private state by
 * reflection. play resumes a map at a chosen spot by writing the savegame that GameScreen reads on
 * show, so each scenario begins beside what it tests. Input stays held until a test clears or
 * replaces it, so the number of frames after a press decides how far things go.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.editor.EditorScreen;
import com.obtetec.weltraumsoldat3d.entities.Key;
import com.obtetec.weltraumsoldat3d.entities.Player;
import com.obtetec.weltraumsoldat3d.rendering.sprite.Sprite;
import com.obtetec.weltraumsoldat3d.rendering.sprite.SpriteManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * One test for each feature of the game, run through Launcher, GameScreen and EditorScreen.
 */
public class GameplayTest {
    private GameScreen gs;
    private PerspectiveCamera cam;

    /** map mapNum resumed at (x, z) through the savegame, facing (dirX, dirZ), one frame drawn */
    private void play(int mapNum, float x, float z, float dirX, float dirZ) throws Exception {
        TestGdx.install();
        // Savegame format: map number, x and z, one per line.
        Gdx.files.external("weltraumsoldat3Dsavegame").writeString(mapNum + "\n" + x + "\n" + z, false);
        gs = new GameScreen(mapNum);
        gs.show();
        cam = TestGdx.get(gs, "cam");
        cam.direction.set(dirX, 0, dirZ);
        // This first frame already handles pickups on the start cell, which
        // walkingOntoAmmoPicksItUp relies on.
        frames(1);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) gs.render(TestGdx.delta);
    }

    private void press(int key) {
        // Replaces rather than adds, so only one key is held at a time.
        TestGdx.keys.clear();
        TestGdx.keys.add(key);
    }

    private Map map() throws Exception {
        return TestGdx.get(gs, "map");
    }

    private Player player() throws Exception {
        return TestGdx.get(gs, "player");
    }

    private void assertAt(float x, float z) {
        assertEquals(x, cam.position.x, 0.001f);
        assertEquals(z, cam.position.z, 0.001f);
    }

    @Test
    public void startShowsTheSplashThenMapOne() throws Exception {
        TestGdx.install();
        Launcher launcher = new Launcher();
        launcher.create();
        assertTrue(launcher.getScreen() instanceof SplashScreen);
        launcher.render();
        // ESCAPE on the splash screen exits; ENTER then still leads to map 1 after two more
        // frames.
        press(Keys.ESCAPE);
        launcher.render();
        assertTrue(TestGdx.exited);
        press(Keys.ENTER);
        launcher.render();
        launcher.render();
        gs = (GameScreen)launcher.getScreen();
        cam = TestGdx.get(gs, "cam");
        assertEquals(1, (int)TestGdx.<Integer>get(gs, "curMap"));
        assertAt(1.5f, 1.5f);
    }

    @Test
    public void walkingStopsAtWallsAndBlockingSprites() throws Exception {
        play(1, 1.5f, 1.5f, 1, 0);
        press(Keys.W);
        frames(5);
        // Five frames of 0.05 s reach x 2.25, which is 0.15 per frame.
        assertEquals(2.25f, cam.position.x, 0.01f);
        assertEquals(1.5f, cam.position.z, 0.001f);
        cam.direction.set(-1, 0, 0);
        // Twenty frames at that pace would cover 3 units, so the narrow range shows that the walk
        // back was stopped.
        frames(20);
        assertTrue(cam.position.x >= 1.2f && cam.position.x < 1.4f);
        cam.direction.set(1, 0, 0);
        frames(40);
        // the pillar at (6.5, 1.5)
        assertTrue(cam.position.x > 5.5f && cam.position.x <= 6.0f);
    }

    @Test
    public void doorOpensAndLockedDoorWantsTheKey() throws Exception {
        play(1, 7.5f, 3.5f, 1, 0);
        press(Keys.ENTER);
        frames(1);
        // data is indexed [z][x]; the opened door at cell (8, 3) becomes 0.
        assertEquals(0, map().data[3][8]);
        assertTrue(TestGdx.<DoorManager>get(gs, "doorManager").aDoorIsOpen);

        play(1, 11.5f, 4.5f, 0, 1);
        press(Keys.SPACE);
        frames(1);
        // Without the key, the locked door cell keeps its value 11.
        assertEquals(11, map().data[5][11]);
        assertTrue(TestGdx.messages().contains("Door is locked. You need a key!"));
    }

    @Test
    public void walkingOntoAmmoPicksItUp() throws Exception {
        play(1, 5.5f, 3.5f, 1, 0);
        assertEquals(140, player().ammo);
        assertTrue(TestGdx.messages().contains("You picked up ammo!"));
    }

    @Test
    public void threeShotsKillAnAlienAndDeathRevivesAtTheStart() throws Exception {
        play(1, 10.5f, 1.5f, 1, 0);
        Player player = player();
        TestGdx.buttons.add(Buttons.LEFT);
        for (int shot = 0; shot < 3; shot++) {
            // Clearing lastShot lets every frame fire.
            player.lastShot = 0;
            frames(1);
        }
        assertEquals(117, player.ammo);
        assertEquals(15, player.score);
        assertTrue(TestGdx.messages().contains("You shot an alien!"));
        TestGdx.buttons.clear();

        player.hasKey = true;
        // Dying while holding the key drops it at the player's spot, as the last sprite.
        player.hurt(100);
        frames(1);
        assertTrue(TestGdx.<Boolean>get(gs, "gameOver"));
        Sprite key = SpriteManager.getInstance().getSprites().get(SpriteManager.getInstance().getSprites().size() - 1);
        assertTrue(key instanceof Key);
        assertEquals(10.5f, key.x, 0.01f);
        // Moving gameOverStart back by GAME_OVER_DUR ends the game-over pause on the next frame,
        // which revives the player at the map start without the key.
        TestGdx.set(gs, "gameOverStart", System.currentTimeMillis() - Constants.GAME_OVER_DUR);
        frames(1);
        assertFalse(player.dead);
        assertEquals(100, player.healthPoints);
        assertFalse(player.hasKey);
        assertAt(1.5f, 1.5f);
    }

    @Test
    public void exitDoorLoadsTheNextMapAndMapFiveStartsOver() throws Exception {
        play(1, 12.5f, 9.5f, 0, 1);
        press(Keys.ENTER);
        frames(1);
        TestGdx.keys.clear();
        // The second frame, with ENTER let go, shows map 2 at its start.
        frames(1);
        assertEquals(2, (int)TestGdx.<Integer>get(gs, "curMap"));
        assertAt(1.5f, 1.5f);
        assertEquals("map 1's song is let go when map 2's starts", 1, TestGdx.musicsOpen);

        play(5, 11.5f, 3.5f, 0, 1);
        player().score = 50;
        press(Keys.ENTER);
        frames(1);
        TestGdx.keys.clear();
        frames(1);
        assertEquals(1, (int)TestGdx.<Integer>get(gs, "curMap"));
        // Finishing map 5 wraps around to map 1 and resets the score.
        assertEquals(0, player().score);
        assertTrue(TestGdx.messages().contains("Congratulations. You finished Weltraumsoldat3D!"));
    }

    /**
     * M opens the menu, then a click at x 400 and the given y picks an entry: 230 restarts the
     * map, 265 restarts the game, 300 exits.
     */
    private void menuClick(int touchY) {
        press(Keys.M);
        frames(1);
        TestGdx.keys.clear();
        TestGdx.touched = true;
        TestGdx.touchX = 400;
        TestGdx.touchY = touchY;
        frames(1);
        TestGdx.touched = false;
    }

    @Test
    public void menuRestartsTheMapOrTheGameAndExits() throws Exception {
        play(2, 7.5f, 2.5f, 1, 0);
        menuClick(230);
        assertFalse(TestGdx.<Boolean>get(gs, "showMenu"));
        assertEquals(2, (int)TestGdx.<Integer>get(gs, "curMap"));
        assertAt(1.5f, 1.5f);
        menuClick(265);
        assertEquals(1, (int)TestGdx.<Integer>get(gs, "curMap"));
        menuClick(300);
        assertTrue(TestGdx.exited);
    }

    @Test
    public void hudTintsTheHeadByHealth() throws Exception {
        play(1, 2.5f, 2.5f, 1, 0);
        player().healthPoints = 40;
        TestGdx.colors.clear();
        frames(1);
        boolean tinted = false;
        // Looks for a glColor4f of (1, 0.4, 0.4): red kept, green and blue lowered at 40 health.
        for (float[] c : TestGdx.colors) tinted |= c[0] == 1 && Math.abs(c[1] - 0.4f) < 0.001f && Math.abs(c[2] - 0.4f) < 0.001f;
        assertTrue(tinted);
    }

    @Test
    public void touchControlsOpenTheDoorAndWalk() throws Exception {
        play(1, 7.5f, 3.5f, 1, 0);
        // Android mode enables the touch controls; a touch at (740, 30) opens the door ahead.
        TestGdx.appType = Application.ApplicationType.Android;
        TestGdx.touched = true;
        TestGdx.touchX = 740;
        TestGdx.touchY = 30;
        frames(1);
        assertEquals(0, map().data[3][8]);
        cam.position.set(2.5f, 0, 2.5f);
        TestGdx.touchX = 64;
        // A touch near the bottom left walks along the facing direction +x, with no drift in z.
        TestGdx.touchY = Constants.scrH - 104;
        frames(1);
        assertTrue(cam.position.x > 2.5f);
        assertEquals(2.5f, cam.position.z, 0.001f);
    }

    private void click(EditorScreen editor, int cellX, int cellZ, boolean left) {
        TestGdx.keys.clear();
        TestGdx.touched = true;
        // Editor cells are 20 pixels square and +10 hits the centre, so cell (3, 2) is clicked at
        // (70, 50).
        TestGdx.touchX = cellX * 20 + 10;
        TestGdx.touchY = cellZ * 20 + 10;
        TestGdx.buttons.clear();
        // With no button set, the click clears the cell, as cell (0, 1) shows.
        if (left) TestGdx.buttons.add(Buttons.LEFT);
        editor.render(TestGdx.delta);
        TestGdx.touched = false;
    }

    private void key(EditorScreen editor, int key) {
        press(key);
        editor.render(TestGdx.delta);
        TestGdx.keys.clear();
    }

    @Test
    public void editorPaintsSetsStartPlacesSpritesAndSaves() throws Exception {
        TestGdx.install();
        EditorScreen editor = new EditorScreen(1);
        editor.show();
        click(editor, 3, 2, true);
        click(editor, 0, 1, false);
        // DEL and a click set the start at (4, 3); S and a click place sprite 0 at the cell centre
        // (5.5, 2.5); SPACE saves map1 and map1sprites into the home folder.
        key(editor, Keys.DEL);
        click(editor, 4, 3, true);
        key(editor, Keys.S);
        click(editor, 5, 2, true);
        key(editor, Keys.SPACE);
        Map saved = new Map(Gdx.files.external("map1"));
        assertEquals(1, saved.data[2][3]);
        assertEquals(0, saved.data[1][0]);
        assertEquals(4, saved.startPos.x);
        assertEquals(3, saved.startPos.z);
        assertTrue(Gdx.files.external("map1sprites").readString().contains("5.5 2.5 0\n"));

        // -1 opens an empty new map, which cannot be saved without a start.
        EditorScreen newMap = new EditorScreen(-1);
        newMap.show();
        key(newMap, Keys.SPACE);
        assertTrue(TestGdx.messages().contains("You need to set a start position! Can't save!"));
        assertFalse(Gdx.files.external("newMap").exists());
    }
}
