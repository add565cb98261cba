package com.obtetec.weltraumsoldat3d.rendering.sprite;

/**
 * A billboard standing at (x, z), drawn with the atlas region of spriteIndex. A passable sprite
 * does not stop the player; one that is not blocks like a wall.
 */
public class Sprite {
    /**
     * World coordinates; the integer part is the map cell the sprite counts as standing in.
     */
    public float x, z;
    /**
     * Indexes the sprite meshes, so it must be below NUM_SPRITES.
     */
    public int spriteIndex;
    public boolean passable;

    public Sprite(float x, float z, int spriteIndex, boolean passable) {
        this.x = x;
        this.z = z;
        this.spriteIndex = spriteIndex;
        this.passable = passable;
    }
}
