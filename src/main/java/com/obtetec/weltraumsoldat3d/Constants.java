/*
 * Holds the game's global settings as static fields: window size, feature switches, timings in
 * milliseconds, texture atlas layout, map and sprite index numbers, and movement speeds. Only the
 * four screen-size fields are mutable. updateScreenDimensions rewrites all four together, so the
 * half-sizes always match the current width and height. Every other field is fixed when the class
 * is initialized.
 */
package com.obtetec.weltraumsoldat3d;

public final class Constants
{
    /**
     * The private constructor means the class is only used through its static members.
     */
    private Constants() {
    }

    public static final String VERSION = "0.1";
    public static final String CAPTION = "Weltraumsoldat 3D (Version: " + VERSION + ")";
    private static final int DEFAULT_SCR_W = 800;
    private static final int DEFAULT_SCR_H = 480;
    public static int scrW = DEFAULT_SCR_W;
    public static int scrH = DEFAULT_SCR_H;
    /**
     * Half-width and half-height in pixels, which start at 400 and 240 from the 800x480 defaults.
     */
    public static int scrWH = scrW / 2;
    public static int scrHH = scrH / 2;
    /**
     * Replaces the screen size and recomputes both halves. Dividing by 2.0f and then casting
     * truncates, so a width of 801 gives scrWH 400, the same result as integer division for
     * positive sizes.
     */
    public static void updateScreenDimensions(int pscrW, int pscrH) {
        scrW = pscrW;
        scrH = pscrH;
        scrWH = (int)(pscrW/2.0f);
        scrHH = (int)(pscrH/2.0f);
    }

    public static final int FOV = 40;
    public static final int MAX_FPS = 80;
    /**
     * Computed once when the class loads, from the initial scrW and scrH: 800/480, about 1.667.
     */
    public static final float ASPECT = (float)scrW/scrH;
    public static final boolean GRAB_MOUSE = true;
    public static final boolean USE_SOUND = true;
    public static final boolean DRAW_FLOOR_ROOF = true;
    public static final boolean NO_CLIP = false;
    public static final boolean VSYNC = false;
    public static final boolean FRUSTUM_CULLING = true;
    public static final boolean SHOW_SPLASH_SCR = true;
    public static final boolean ANDROID_TEST = false;
    public static final Movement.AndroidControlScheme ctrlScheme =
            Movement.AndroidControlScheme.SCHEME_2;
    public static final long SHOT_FIRE_OVERLAY_DUR = 150; // time in ms visible
    public static final long RELOAD_TIME = 500;  // in ms
    public static final long ENEMY_RELOAD_TIME = 3000;  // in ms
    public static final long DOOR_ANIM_DUR = 1000;    // in ms
    public static final long DOOR_OPEN_STOP_DUR = 1000;    // in ms
    public static final long DOOR_OPEN_DUR = 3000;    // in ms
    public static final long MSG_DUR = 4000;          // in ms
    public static final long DEATH_ANIM_FRAME_DUR = 200; // in ms per frame
    public static final long GAME_OVER_DUR = 5000; // time in ms until player revives after death
    public static final long ENEMY_TOUCH_DAMAGE_RATE = 1500; // max rate of damage while being touched by enemy
    public static final long KEY_MSG_FREQ = 1000; // min time in ms between locked door messages
    /**
     * Both arrays have five entries, the same count as NUM_MAPS.
     */
    public static final int[] FLOOR_TEXTURE_INDICES =
            new int[] { 18, 7, 19, 3, 20 };
    public static final int[] ROOF_TEXTURE_INDICES =
            new int[] { 17, 8, 11, 13, 22 };
    public static final int NUM_FACES_PER_ROOF_FLOOR = 2;
    public static final int NUM_COMPS_PER_VX = 9;
    public static final int NUM_FACES_PER_BLOCK = 4;
    public static final int NUM_VERTICES_PER_FACE = 6;
    public static final int NUM_MAPS = 5;
    public static final int NUM_SPRITES = 15;
    public static final int UNIQUE_VERTICES_PER_QUAD = 4;
    public static final int INDICES_PER_QUAD = 6;
    public static final int NUM_FACES_PER_DOOR = 3;
    public static final int TEXMAP_SIZE = 1024;
    public static final int TEX_SIZE = 128;
    /**
     * The atlas is a 1024-pixel square of 128-pixel tiles, so a row holds 8 tiles. TX_FACTOR below
     * is the matching tile size in texture coordinates, 128/1024 = 0.125.
     */
    public static final int NUM_TEX_PER_ROW = TEXMAP_SIZE/TEX_SIZE;
    public static final int FLOOR_TEX_ID = 18;
    public static final int ROOF_TEX_ID = 17;
    /**
     * Evaluates to 5.
     */
    public static final int DOOR_INDEX = 6-1;
    public static final int KEY_DOOR_INDEX = 11;
    public static final int EXIT_DOOR_INDEX = 10;
    /**
     * Item codes start at ITEM_OFFSET: medpack 30, ammo 31, key 32. Enemy codes start at
     * ENEMY_OFFSET, which is 60. Each *_SINDEX beside them is a separate number and is not derived
     * from these offsets.
     */
    public static final int ITEM_OFFSET = 30;
    /**
     * The values 1 and -1 follow the sign convention of Comparator results.
     */
    public static final int A_GRTR_B = 1;
    public static final int A_LESS_B = -1;
    public static final int LIGHT_SINDEX = 14;
    public static final int PLASMA_SHOT_SINDEX = 7;
    public static final int MEDPACK_INDEX = ITEM_OFFSET;
    public static final int MEDPACK_SINDEX = 3;
    public static final int AMMO_INDEX = 1+ITEM_OFFSET;
    public static final int AMMO_SINDEX = 4;
    public static final int KEY_INDEX = 2+ITEM_OFFSET;
    public static final int KEY_SINDEX = 10;
    public static final int ENEMY_SINDEX = 0;
    public static final int ENEMY_OFFSET = ITEM_OFFSET*2;
    public static final int MARGIN = 100;
    public static final float TX_FACTOR = TEX_SIZE/(float)TEXMAP_SIZE;
    public static final float SIDE_DIM = 0.6f;
    public static final float Y_OFFSET = -0.5f;
    public static final float BLOCK_SIZE = 1.0f;
    public static final float MOV_SPEED = 1.5f;
    public static final float ROT_SPEED = 16.0f;
    public static final float ENEMY_SPEED = 0.25f;
    public static final float PLASMA_SHOT_SPEED = 4.0f;
    public static final float SPR_COLL_DIST = 0.5f;
    public static final float EPSILON = 0.001f;
    public static final float MIN_WALL_DIST = 0.2f; // min distance camera allowed to get to walls
}
