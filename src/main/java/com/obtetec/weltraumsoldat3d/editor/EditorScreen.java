/*
 * A libGDX screen for editing a tile map and its sprite list with the keyboard and mouse. show
 * loads the map, texture atlas, font and sprites, and must run before render. Each frame render
 * reads keyboard input, then mouse input, then draws the grid, tiles, sprites, a cursor preview
 * and messages. The input handlers and the drawing code share the scroll offset, the mouse
 * position, the selected wall texture or sprite index and the wall/sprite mode flag, and both
 * convert between screen pixels and map cells using GRID_SIZE and the scroll offset. Holding space
 * writes the map and its sprites to external files.
 */
package com.obtetec.weltraumsoldat3d.editor;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.obtetec.weltraumsoldat3d.rendering.MessageManager;
import com.obtetec.weltraumsoldat3d.rendering.sprite.Sprite;
import com.obtetec.weltraumsoldat3d.rendering.sprite.SpriteManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorScreen implements Screen {

    private GL10 gl10;
    /**
     * Vertex capacity is the number of grid cells on screen times four; drawGrid is the only
     * method that draws with it.
     */
    private ImmediateModeRenderer10 imr = new ImmediateModeRenderer10(Constants.scrW / GRID_SIZE * Constants.scrH / GRID_SIZE * 4);
    private OrthographicCamera orthoCam = new OrthographicCamera(Constants.scrW, Constants.scrH);
    private SpriteBatch sb = new SpriteBatch();
    /**
     * Holds one tile texture for each wall value from 1 to 20: a map cell value v draws
     * texRegions[v - 1], and the array length also bounds selectedWallTex.
     */
    private TextureRegion[] texRegions = new TextureRegion[20];
    private BitmapFont bf;

    private static final int GRID_SIZE = 20;
    private static final int DEFAULT_MAP_W = 30;
    private static final int DEFAULT_MAP_H = 20;

    private int mapNum = 1;
    private Map map;
    private SpriteManager sprMgr;
    private TextureAtlas atlas;

    /**
     * Scroll offset in grid cells, added to map coordinates when drawing and subtracted when
     * turning a mouse position into a cell.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Mouse position in screen pixels with y counting down from the top, which is why drawing
     * flips it with scrH - mouseY.
     */
    private int mouseX;
    private int mouseY;

    /**
     * Index into texRegions of the wall to paint, or -1, which makes a left click set the start
     * position instead.
     */
    private int selectedWallTex;

    /**
     * Time of the last ENTER/DEL selection change, which allows at most one change per 500 ms.
     */
    private long lastSwitch;

    private boolean spriteEditMode;
    private int selectedSprIndex;
    /**
     * List returned by sprMgr.getSprites(); sprite placement and deletion edit this list.
     */
    private List<Sprite> sprites;

    /**
     * Labels shown when cycling sprite indexes; an index without an entry is reported as unknown.
     */
    private java.util.Map<Integer, String> sprIndexDescriptions = new HashMap<Integer, String>();

    /**
     * A held key or button is seen on every frame, so saving is throttled to once per 4000 ms and
     * sprite placement to once per 1000 ms.
     */
    private long lastSaveTime;
    private long lastSpritePlacement;
    private MessageManager msgMgr;
    /**
     * Base name used both for loading in show and for the saved files.
     */
    private String mapName;

    /**
     * A negative mapNum starts a blank DEFAULT_MAP_W by DEFAULT_MAP_H map named newMap; otherwise
     * show loads map<mapNum> and its sprites.
     */
    public EditorScreen(int mapNum) {
        sprIndexDescriptions.put(0, "Enemy");
        sprIndexDescriptions.put(10, "Key");
        sprIndexDescriptions.put(3, "Medpack");
        sprIndexDescriptions.put(4, "Ammo");
        sprIndexDescriptions.put(1, "Bowl");
        sprIndexDescriptions.put(2, "Corpse");
        sprIndexDescriptions.put(5, "Table");
        sprIndexDescriptions.put(6, "Pillar");
        sprIndexDescriptions.put(7, "Plasma Shot");
        sprIndexDescriptions.put(14, "Lamp");

        this.mapNum = mapNum;
    }

	@Override
	public void show() {
		Gdx.graphics.setVSync(true);
        Gdx.graphics.getGL10().glLineWidth(1);

        if (mapNum >= 0) {
            mapName = "map" + mapNum;
            map = new Map(Utils.loadRes("maps/" + mapName));
        } else {
            map = new Map(DEFAULT_MAP_W, DEFAULT_MAP_H);
            mapName = "newMap";
        }

        atlas = new TextureAtlas(Utils.loadRes("pack"));
        // Crops each region tex1 to tex20 to GRID_SIZE pixels, so sb.draw(region, x, y), which
        // draws at the region's own size, fills exactly one cell.
        for (int i = 0; i < texRegions.length; i++) {
            texRegions[i] = atlas.findRegion("tex" + (i + 1));
            texRegions[i].setRegionWidth(GRID_SIZE);
            texRegions[i].setRegionHeight(GRID_SIZE);
        }

        bf = new BitmapFont(Utils.loadRes("font.fnt"), Utils.loadRes("font.png"), false);

        // If the sprite file fails to load, the editor falls back to a SpriteManager built with no
        // arguments so that it still opens.
        try {
            if (mapNum >= 0) {
                sprMgr = new SpriteManager(new PerspectiveCamera(), Utils.loadRes("maps/" + mapName + "sprites"), atlas, map, null);
            } else {
                sprMgr = new SpriteManager();
            }
        } catch (Exception e) {
            System.out.println("Unable to load sprites!");
            e.printStackTrace();
            sprMgr = new SpriteManager();
        }
        sprites = sprMgr.getSprites();

        msgMgr = MessageManager.getInstance();
	}

	@Override
	public void resize(int width, int height) {}

	@Override
    public void dispose() {
        sprMgr.dispose();
        atlas.dispose();
        sb.dispose();
        bf.dispose();
        imr.dispose();
    }

	@Override
	public void render(float delta) {
        processKeyboardInput();
        processMouseInput();

        // Input is handled before drawing so the frame shows this frame's edits. The translation
        // moves the origin from the centre of the orthographic view to its bottom-left corner,
        // which the grid coordinates assume.
        gl10 = Gdx.graphics.getGL10();
        orthoCam.update();
        orthoCam.apply(gl10);
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl10.glTranslatef(-Constants.scrW/2.0f, -Constants.scrH/2.0f, 0);

        drawGrid();

        sb.begin();
        drawMap();
        drawSprites();
        drawPreview();
        msgMgr.render(bf, sb);
        sb.end();
	}

    /**
     * Maps the mouse to a cell: with mouseX 130 and scrollX 2 the column is 130 / 20 - 2 = 4. Rows
     * come straight from mouseY because both the mouse rows and the map rows count downward.
     * Clicks outside the map are ignored.
     */
    private void processMouseInput() {
        mouseX = Gdx.input.getX();
        mouseY = Gdx.input.getY();

        if (Gdx.input.isTouched()) {
            final int mz = mouseY / GRID_SIZE - scrollY;
            final int mx = mouseX / GRID_SIZE - scrollX;

            if (map.validIndex(mx, mz)) {
                if (!spriteEditMode) {
                    // In wall mode a left click paints selectedWallTex + 1, or sets the start
                    // position when the selection is -1. Any other button clears the cell to 0.
                    if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                        if (selectedWallTex == -1) {
                            if (map.startPos == null) map.startPos = new Pos();
                            map.startPos.x = mx;
                            map.startPos.z = mz;
                        } else {
                            map.data[mz][mx] = selectedWallTex + 1;
                        }
                    } else {
                        map.data[mz][mx] = 0;
                    }
                } else {
                    // In sprite mode, a button other than left deletes every sprite whose
                    // truncated position lies in the clicked cell, and a left click adds a sprite
                    // at the cell centre.
                    if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                        final List<Sprite> toDel = new ArrayList<Sprite>();
                        for (Sprite s : sprites) {
                            if ((int)s.x == mx && (int)s.z == mz) {
                                toDel.add(s);
                            }
                        }
                        sprites.removeAll(toDel);
                    } else {
                        if (System.currentTimeMillis() - lastSpritePlacement > 1000) {
                            sprites.add(new Sprite(mx + .5f, mz + .5f, selectedSprIndex, false));
                            lastSpritePlacement = System.currentTimeMillis();
                            msgMgr.addMsg("Added sprite at (" + (mx + 0.5f) + ", " + (mz + 0.5f) + ").");
                        }
                    }
                }
            }
        }
    }

    private void processKeyboardInput() {
        final long curTime = System.currentTimeMillis();

        if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) Gdx.app.exit();

        // Scrolling moves one cell per frame for as long as an arrow key is held.
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            scrollX--;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            scrollX++;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            scrollY--;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            scrollY++;
        }

        // ENTER steps the current selection forward and DEL steps it back, with wrap-around at
        // both ends.
        if ((Gdx.input.isKeyPressed(Input.Keys.ENTER) || Gdx.input.isKeyPressed(Input.Keys.DEL))
                    && curTime - lastSwitch > 500) {

            if (spriteEditMode) {
                selectedSprIndex += Gdx.input.isKeyPressed(Input.Keys.ENTER) ? 1 : -1;
                // Sprite indexes wrap within 0 to NUM_SPRITES - 1.
                selectedSprIndex = selectedSprIndex >= 0 ? selectedSprIndex : Constants.NUM_SPRITES - 1;
                selectedSprIndex = selectedSprIndex < Constants.NUM_SPRITES ? selectedSprIndex : 0;

                String sprIndexDescr = sprIndexDescriptions.get(selectedSprIndex);
                if (sprIndexDescr == null) sprIndexDescr = "unknown";
                String outStr = "Sprite index " + selectedSprIndex + " represents " + sprIndexDescr;
                msgMgr.addMsg(outStr);
            } else {
                selectedWallTex += Gdx.input.isKeyPressed(Input.Keys.ENTER) ? 1 : -1;
                // Wall selection wraps over -1 to 19. Stepping forward from 19 gives 20, which
                // fails the second check and becomes -1; stepping back from -1 gives -2, which
                // becomes 19.
                selectedWallTex = selectedWallTex >= -1 ? selectedWallTex : texRegions.length - 1;
                selectedWallTex = selectedWallTex < texRegions.length ? selectedWallTex : -1;
            }
            
            lastSwitch = curTime;
        }

        // A mode message is added only when the mode actually changes, because the key stays
        // pressed over several frames.
        if (Gdx.input.isKeyPressed(Input.Keys.S)) {
            if (!spriteEditMode) msgMgr.addMsg("Switched to sprite editing mode!");
            spriteEditMode = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.W)) {
            if (spriteEditMode) msgMgr.addMsg("Switched to wall editing mode!");
            spriteEditMode = false;
        }
        
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            // lastSaveTime is set before the start-position check, so the missing-start-position
            // warning also appears at most once per 4000 ms.
            if (curTime - lastSaveTime > 4000) {
                msgMgr.addMsg("Saving map!");
                lastSaveTime = curTime;

                if (map.startPos == null) {
                    msgMgr.addMsg("You need to set a start position! Can't save!");
                    return;
                }

                try {
                    // Files go to external storage under mapName and mapName + "sprites", while
                    // show reads through Utils.loadRes under maps/. An IOException is only
                    // printed.
                    map.saveMapToFile(Gdx.files.external(mapName));
                    sprMgr.saveSpritesToFile(Gdx.files.external(mapName + "sprites"));
                } catch (IOException e) {
                    System.out.println("Unable to save map!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The cursor preview shows the sprite index in sprite mode and "s" when placing the start
     * position; otherwise it shows the selected tile.
     */
    private void drawPreview() {
        if (spriteEditMode) {
            drawStrOverlay(mouseX, Constants.scrH - mouseY, String.valueOf(selectedSprIndex));
        } else if (selectedWallTex == -1) {
            drawStrOverlay(mouseX, Constants.scrH - mouseY, "s");
        } else {
            // Integer division snaps the tile to the screen grid: mouseX 47 gives 47 / 20 * 20 =
            // 40.
            sb.draw(texRegions[selectedWallTex], mouseX / GRID_SIZE * GRID_SIZE, (Constants.scrH - mouseY) / GRID_SIZE * GRID_SIZE);
        }
    }

    /**
     * Draws green lines every GRID_SIZE pixels across the whole screen; the lines are not shifted
     * by scrolling.
     */
    private void drawGrid() {
        gl10.glColor4f(0, 1, 0, 1);
        imr.begin(GL10.GL_LINES);
        for (int x = 0; x < Constants.scrW; x += GRID_SIZE) {
            imr.vertex(x, 0, 0);
            imr.vertex(x, Constants.scrH, 0);
        }
        for (int y = 0; y < Constants.scrH; y += GRID_SIZE) {
            imr.vertex(0, y, 0);
            imr.vertex(Constants.scrW, y, 0);
        }
        imr.end();
    }

    /**
     * Cell (x, z) is drawn at column x + scrollX, with rows flipped because screen y grows upward:
     * z = 0 with no scroll lands at scrH - 20, the top row. An empty cell draws only an "s" if it
     * is the start position; any other cell shows its tile and its value.
     */
    private void drawMap() {
        for (int x = 0; x < map.data[0].length; x++) {
            for (int z = 0; z < map.data.length; z++) {
                if (map.validIndex(x, z)) {
                    int val = map.data[z][x];

                    final int px = (x + scrollX) * GRID_SIZE;
                    final int py = Constants.scrH - (z + 1 + scrollY) * GRID_SIZE;

                    if (val == 0) {
                        if (map.startPos != null && x == map.startPos.x && z == map.startPos.z) {
                            drawStrOverlay(px, py, "s");
                        }
                        continue;
                    }
                    sb.draw(texRegions[val - 1], px, py);
                    drawStrOverlay(px, py, String.valueOf(val));
                }
            }
        }
    }

    /**
     * Each sprite is shown as its index in text; a sprite at x 4.5 with no scroll is drawn at 90,
     * halfway across cell 4.
     */
    private void drawSprites() {
        for (Sprite s : sprites) {
            bf.draw(sb, String.valueOf(s.spriteIndex), (scrollX + s.x) * GRID_SIZE, Constants.scrH - (scrollY + s.z) * GRID_SIZE);
        }
    }

    /**
     * Draws the string in red, then in green one pixel up and right, giving a shadowed label about
     * half a cell above py. The font colour is left green afterwards.
     */
    private void drawStrOverlay(int px, int py, String str) {
        bf.setColor(1, 0, 0, 1);
        bf.draw(sb, str, px + 3, py + (float)GRID_SIZE / 2 + 3);
        bf.setColor(0, 1, 0, 1);
        bf.draw(sb, str, px + 4, py + (float)GRID_SIZE / 2 + 4);
    }

    @Override
    public void hide() {}

    @Override
	public void pause() {}

	@Override
	public void resume() {}

}
