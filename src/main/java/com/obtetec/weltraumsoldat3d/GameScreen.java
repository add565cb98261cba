/*
 * Runs the playable game as a libGDX screen. show restores a saved map and position, loads the
 * atlas, HUD and sounds, then calls loadMap. loadMap rebuilds the per-map objects (map, door
 * manager, room renderer, sprite manager, movement) around the shared camera. Each render call
 * handles, in order: the in-game menu, a pending map switch, input and item pickup, and the death
 * and revive timer. It then closes doors and draws the map, door animations, sprites and HUD.
 * dispose writes the current map and camera x and z to a save file, which loadGame reads back on
 * the next start.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.entities.Player;
import com.obtetec.weltraumsoldat3d.framework.BasicScreen;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.obtetec.weltraumsoldat3d.menu.IngameMenu;
import com.obtetec.weltraumsoldat3d.menu.MenuAction;
import com.obtetec.weltraumsoldat3d.rendering.HudRenderer;
import com.obtetec.weltraumsoldat3d.rendering.MessageManager;
import com.obtetec.weltraumsoldat3d.rendering.map.BlockTextures;
import com.obtetec.weltraumsoldat3d.rendering.map.DoorAnimationManager;
import com.obtetec.weltraumsoldat3d.rendering.map.MapRenderer;
import com.obtetec.weltraumsoldat3d.rendering.map.RoomMeshRenderer;
import com.obtetec.weltraumsoldat3d.rendering.sprite.SpriteManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;

import java.io.BufferedWriter;
import java.io.IOException;

public final class GameScreen extends BasicScreen implements Screen
{
    private Map map;
    private MapRenderer mapRenderer;
    private int curMap, mapNum;
    private Texture mainTex;
    private TextureAtlas atlas;
    private Movement mvmt;
    private HudRenderer hudRenderer;
    private SpriteManager spriteManager;
    private DoorManager doorManager;
    private DoorAnimationManager doorAnimMgr;
    private SoundManager soundManager;
    private Player player;
    private boolean gameOver;
    private long gameOverStart;
    private long gameStartTime;
    /**
     * -1 means no save was loaded. loadGame overwrites these values, and show then uses them
     * instead of the constructor's map number.
     */
    private int loadedMapNum = -1;
    private Vector3 loadedCamPos = null;
    private static final String SAVEGAME_FILENAME = "weltraumsoldat3Dsavegame";
    private String[] instructions = {
            "Welcome to Weltraumsoldat3D.",
            "Use the joystick in the lower left to move/rotate.",
            "Click on the gun button or dpad center to shoot.",
            "Touch the door button to open doors."
    };
    /**
     * Set when movement reports that the exit was reached. The new map loads at the start of the
     * next render call, after the loading screen has been drawn.
     */
    private boolean nextMapScheduled;
    private boolean showMenu;
    private IngameMenu menu;

    public GameScreen(int mapNum)
    {
        this.mapNum = mapNum;
        gameStartTime = System.currentTimeMillis();
    }

    @Override
    public void show()
    {
        super.setup();
        // Saved state, player, atlas and sound manager are all set up before loadMap below,
        // because loadMap uses player, atlas and soundManager.
        loadGame();
        player = new Player();
        atlas = new TextureAtlas(Utils.loadRes("pack"));
        hudRenderer = HudRenderer.getNewInstance(atlas, player);
        mainTex = atlas.findRegion("tex1").getTexture();
        mainTex.bind();
        BlockTextures.setupRegions(atlas);
        // resetCam only sets the view direction. loadMap sets the position, and a saved position
        // then replaces it.
        resetCam();
        doorAnimMgr = DoorAnimationManager.getNewInstance();
        soundManager = SoundManager.getInstance();
        curMap = loadedMapNum == -1 ? mapNum : loadedMapNum;
        loadMap(curMap);
        if(loadedCamPos != null) {
            // The saved height is not used; the camera y is always 0.
            cam.position.set(loadedCamPos.x, 0.0f, loadedCamPos.z);
            // The saved position may lie in another room than the start.
            RoomMeshRenderer rmr = (RoomMeshRenderer)mapRenderer;
            rmr.updateCurrentRoom();
            spriteManager.updateSpritesToDraw(rmr.currentRoom, null);
        }
        soundManager.playSnd(SoundManager.START_RND_SND);
        addInstructions();
        // Back-key events are delivered to the game instead of the system; menu-key events are not
        // caught.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(false);
        menu = new IngameMenu(hudRenderer.getSpriteBatch(), hudRenderer.getBitmapFont(), atlas.findRegion("button"));
    }

    /**
     * Expects exactly three newline-separated lines: map number, camera x and camera z, as written
     * by saveGame. A missing file, empty content, another line count or an unparsable number
     * leaves the defaults, because any exception is swallowed. If the map number parses but a
     * coordinate does not, the map number is kept and the position is not.
     */
    private void loadGame() {
        try {
            String fstr = Gdx.files.external(SAVEGAME_FILENAME).readString();
            if(fstr.length() == 0) return;
            String[] parts = fstr.split("\n");
            if(parts.length != 3) return;
            loadedMapNum = Integer.valueOf(parts[0]);
            loadedCamPos = new Vector3(Float.valueOf(parts[1]), 0.0f, Float.valueOf(parts[2]));
        } catch(Exception e) {

        }
    }

    private void addInstructions() {
        MessageManager msgMgr = MessageManager.getInstance();
        long curTime = System.currentTimeMillis();
        // The four messages start at now, +2 s, +4 s and +6 s. Each lasts MSG_DUR*2 = 8000 ms, so
        // they overlap on screen.
        final long msgInterval = 2000;
        Color yellow = new Color(1.0f, 1.0f, 0.0f, 1.0f);
        for(int i = 0; i < instructions.length; i++) {
            msgMgr.addMsg(instructions[i], curTime, Constants.MSG_DUR*2, yellow);
            curTime += msgInterval;
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // hudRenderer only exists after show, so a resize before then only updates the base
        // screen.
        if(hudRenderer != null) {
            hudRenderer.updateRes();
        }
    }

    private void addFinishMessages() {
        MessageManager msgMgr = MessageManager.getInstance();
        long curTime = System.currentTimeMillis();
        final long msgInterval = 2000;
        // Splits the time since game start into minutes and leftover seconds. For example, delta
        // 125000 ms gives min (int)2.08 = 2 and sec (int)(125 - 120) = 5. The three timed messages
        // start 2 s apart, and the last one uses addMsg's defaults.
        long delta = curTime-gameStartTime;
        int min = (int)(delta/60000.0f);
        int sec = (int)(delta/1000.0f-min*60.0f);
        msgMgr.addMsg("Congratulations. You finished Weltraumsoldat3D!", curTime,
                Constants.MSG_DUR*2, Color.GREEN);
        msgMgr.addMsg("Your score is " + player.score + "!", curTime+msgInterval*1,
                Constants.MSG_DUR*2, Color.GREEN);
        msgMgr.addMsg("You needed " + min + " minutes and " + sec + " seconds!", curTime+msgInterval*2,
                Constants.MSG_DUR*2, Color.GREEN);
        msgMgr.addMsg("Game restarts now...");
    }

    private void resetCam() {
        cam.direction.set(0.0f, 0.0f, 1.0f);
        // Faces +z, then turns 45 degrees about the y axis.
        cam.rotate(45.0f, 0.0f, 1.0f, 0.0f);
    }

    private void loadMap(int curMap) {
        // Past the last map (NUM_MAPS = 5) the game wraps to map 1, so loadMap(6) loads map 1.
        // Both the parameter and the field are reset, finish messages are queued, the player is
        // revived with true, the key is cleared and the timer restarts.
        if(curMap > Constants.NUM_MAPS) {
            curMap = 1;
            this.curMap = 1;
            addFinishMessages();
            player.revive(true);
            player.hasKey = false;
            gameStartTime = System.currentTimeMillis();
        }
        // Old per-map objects are disposed before the new ones are built.
        disposeMapRelated();
        map = new Map(Utils.loadRes("maps/map"+curMap));
        // Start coordinates name a cell corner; adding 0.5 puts the camera at the cell center.
        cam.position.set(map.startPos.x+0.5f, 0.0f, map.startPos.z+0.5f);
        player.dropKey(); // player starts each map without a key
        // cam.position is the same Vector3 the camera moves, so the door manager sees the live
        // position.
        doorManager = new DoorManager(cam.position, map);
        mapRenderer = selectMapRenderer();
        try {
            // The sprite file is maps/map<N>sprites, next to maps/map<N>. A failure is printed,
            // and spriteManager stays null.
            spriteManager = new SpriteManager(cam, Utils.loadRes("maps/map"+curMap+"sprites"), atlas, map, mapRenderer);
        } catch(Exception e) {
            System.out.println("Sprite manager failed reading sprites!");
            e.printStackTrace();
        }
        spriteManager.updateSpritesToDraw(((RoomMeshRenderer)mapRenderer).currentRoom, null);
        mvmt = new Movement(cam, map, doorManager, player);
        soundManager.stopMusic();
        // Music numbers are zero-based here, so map 1 passes 0.
        soundManager.playMusic(curMap-1);
    }

    private MapRenderer selectMapRenderer() {
        return new RoomMeshRenderer(map, cam, doorManager);
    }

    private void disposeMapRelated() {
        if(spriteManager != null) spriteManager.dispose();
        if(mapRenderer != null) mapRenderer.dispose();
        // Clearing the references after disposal means the null checks above skip anything already
        // released.
        spriteManager = null;
        map = null;
        doorManager = null;
        mapRenderer = null;
        mvmt = null;
    }

    @Override
    public void dispose()
    {
        // The game state is saved before any resources are released.
        saveGame();
        disposeMapRelated();
        hudRenderer.dispose();
        atlas.dispose();
        soundManager.dispose();
        doorAnimMgr.dispose();
    }

    private void saveGame() {
        // writer(false) replaces the old file. The three values are written in the order loadGame
        // expects, with no trailing newline.
        BufferedWriter bw = new BufferedWriter(Gdx.files.external(SAVEGAME_FILENAME).writer(false));
        try {
            bw.write(curMap + "\n" + cam.position.x + "\n" + cam.position.z);
            bw.flush();
            bw.close();
        } catch(IOException e) {
            System.out.println("Unable to save game state!");
            e.printStackTrace();
        }
    }

    @Override
    public void render(float delta)
    {
        // ESC requests exit, but the rest of this frame still runs.
        if(Gdx.input.isKeyPressed(Keys.ESCAPE)) {
            Gdx.app.exit();
        }
        // process menu stuff
        if(Gdx.input.isKeyPressed(Keys.MENU) || Gdx.input.isKeyPressed(Keys.M)) {
            // Opening the menu switches the font to black and frees the mouse cursor; closeMenu
            // reverses both.
            showMenu = true;
            hudRenderer.getBitmapFont().setColor(Color.BLACK);
            // release cursor for the menu
            Gdx.input.setCursorCatched(false);
        }
        // While the menu is open, game logic and scene drawing are skipped; only the menu is
        // processed and drawn.
        if(showMenu) {
            processMenu();
            super.capFPS(); // only do as little as needed
            return;
        }
        // switch to another map if necessary
        if(nextMapScheduled) {
            // A map switch requested in the previous frame happens here, so the loading screen
            // drawn then stays visible during the load.
            nextMapScheduled = false;
            loadMap(++curMap);
        }
        if(!gameOver) {
            // process movement
            nextMapScheduled |= mvmt.processKeyInput(delta);
            mvmt.processMouseLook(delta);
            nextMapScheduled |= mvmt.processTouchInput(delta);
            if(nextMapScheduled) {
                hudRenderer.showLoadingScreen();
                return;
            }

            if(spriteManager.tryItemPickup(player)) {
                mvmt.resetPos();
            }

            if(player.dead) {
                gameOver = true;
                gameOverStart = System.currentTimeMillis();
                // On death, a carried key is placed as a sprite at the camera position and removed
                // from the player.
                if(player.hasKey) { // drop key where player died
                    spriteManager.playerDropsKey(cam.position);
                    player.dropKey();
                }
            }
        } else if(System.currentTimeMillis()-gameOverStart >= Constants.GAME_OVER_DUR) {
            // After GAME_OVER_DUR (5000 ms) the player revives at the map start with the initial
            // view direction. The current room and the visible sprites are recomputed because the
            // camera has jumped.
            gameOver = false;
            player.revive();
            cam.position.set(map.startPos.x+0.5f, 0.0f, map.startPos.z+0.5f);
            resetCam();
            if(mapRenderer instanceof RoomMeshRenderer) {
                RoomMeshRenderer rmr = (RoomMeshRenderer)mapRenderer;
                rmr.updateCurrentRoom();
                spriteManager.updateSpritesToDraw(rmr.currentRoom, null);
            }
        }
        // update doors
        boolean doorClosed = doorManager.update();
        // draw scene
        super.renderScene(delta);
        // use linear filtering for the map on larger screens
        if(Constants.scrW >= 480)
            mainTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        mapRenderer.render();
        doorAnimMgr.render(gl10, cam.position);
        mainTex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // render / update sprites
        if(mapRenderer instanceof RoomMeshRenderer) {
            RoomMeshRenderer rmr = (RoomMeshRenderer)mapRenderer;
            // When a door has just closed, the second room is dropped and only the current room's
            // sprites are kept. While a door stays open, sprites of both rooms are drawn.
            if(doorClosed) {
                rmr.otherRoomMesh = null;
                rmr.updateCurrentRoom();
                spriteManager.updateSpritesToDraw(rmr.currentRoom, null);
            } else if(doorManager.aDoorIsOpen) {
                rmr.updateCurrentRoom();
                // While a door is open, sprites of both rooms are drawn. This relies on
                // otherRoomMesh being set.
                spriteManager.updateSpritesToDraw(rmr.currentRoom, rmr.otherRoomMesh.room);
            }
            // render sprites, update sprites to draw if needed
            if(spriteManager.draw(gl10)) {
                spriteManager.updateSpritesToDraw(rmr.currentRoom, null);
            }
        } else {
            spriteManager.draw(gl10);
        }
        // render hud (on top of everything)
        hudRenderer.render(gameOver, mvmt.joystickX, mvmt.joystickY);
        mainTex.bind();
        super.capFPS();
    }

    private void closeMenu() {
        showMenu = false;
        hudRenderer.getBitmapFont().setColor(Color.WHITE);
        // catch cursor again
        Gdx.input.setCursorCatched(true);
    }

    private void processMenu() {
        // Input is read before the menu is drawn. Restarting reloads the map before the menu
        // closes, and MA_RESTART_GAME also resets mapNum to 1.
        MenuAction ma = menu.processTouchInput();
        menu.render();
        switch(ma) {
            case MA_EXIT_MENU:
                closeMenu();
                break;
            case MA_EXIT_GAME:
                Gdx.app.exit();
                break;
            case MA_RESTART_MAP:
                loadMap(curMap);
                closeMenu();
                break;
            case MA_RESTART_GAME:
                curMap = 1;
                mapNum = 1;
                loadMap(1);
                closeMenu();
                break;
            default:
                break;
        }
    }
}
