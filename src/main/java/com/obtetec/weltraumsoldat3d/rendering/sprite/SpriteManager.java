/*
 * Holds every sprite of one map and, each frame, works on the subset standing in the drawn rooms.
 * Enemies fire plasma shots, shots move and vanish, and the subset is drawn back to front as
 * camera-facing quads. The constructor parses the sprite file into plain sprites, enemies and
 * keys, and builds one quad mesh per sprite index. updateSpritesToDraw must run before draw,
 * tryItemPickup and tryEnemyShoot, since these look only at that subset. Additions and removals go
 * to both lists so they stay in step.
 */
package com.obtetec.weltraumsoldat3d.rendering.sprite;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.Map;
import com.obtetec.weltraumsoldat3d.entities.Enemy;
import com.obtetec.weltraumsoldat3d.entities.Key;
import com.obtetec.weltraumsoldat3d.entities.PlasmaShot;
import com.obtetec.weltraumsoldat3d.entities.Player;
import com.obtetec.weltraumsoldat3d.entities.Room;
import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.obtetec.weltraumsoldat3d.rendering.map.MapRenderer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The sprites of one map, read from its sprite file ("x z spriteIndex" a line). Only the ones
 * standing in the rooms given to updateSpritesToDraw are moved, drawn, picked up and shot.
 */
public final class SpriteManager {
    /**
     * Sprite indices; mesh i comes from atlas region "sprite" + i, so a corpse is drawn with
     * "sprite2". Tables and pillars are the only plain sprites built non-passable.
     */
    private static final int CORPSE_SINDEX = 2;
    private static final int TABLE_SINDEX = 5;
    private static final int PILLAR_SINDEX = 6;
    private static final int MEDPACK_HP = 25;
    private static final int AMMO_ROUNDS = 20;
    private static final int PLASMA_SHOT_DAMAGE = 10;
    private static final int ENEMY_TOUCH_DAMAGE = 10;
    /**
     * Half the width of a sprite quad: a shot this close to an enemy's centre line hits it.
     */
    private static final float HIT_RADIUS = 0.5f;

    /**
     * Set by both constructors; getInstance returns the last one made.
     */
    private static SpriteManager instance;

    private List<Sprite> sprites = new ArrayList<Sprite>();
    /**
     * Sprites standing in the two rooms last passed to updateSpritesToDraw; every entry is also in
     * sprites.
     */
    private List<Sprite> spritesToDraw = new ArrayList<Sprite>();
    /**
     * Scratch copy re-sorted each frame, so the draw order never disturbs the order of
     * spritesToDraw.
     */
    private List<Sprite> sorted = new ArrayList<Sprite>();
    private Mesh[] sprMeshes;
    private PerspectiveCamera cam;
    private Map map;
    private MapRenderer mapRenderer;
    /**
     * Milliseconds of the last touch damage; it starts at 0, so the first touch hurts at once.
     */
    private long lastTouchDamage;
    /**
     * Camera position at the last call of tryItemPickup that was not blocked.
     */
    private Vector3 lastCamPos;
    private final Ray ray = new Ray(new Vector3(), new Vector3());
    private final Vector3 tmpHit = new Vector3();
    private final Pos tmpPos = new Pos();

    /**
     * Compares distances on the floor plane: a farther sprite comes out as A_LESS_B and sorts
     * first, so nearer quads are drawn over it; equal distances give 0.
     */
    private final Comparator<Sprite> farFirst = new Comparator<Sprite>() {
        @Override
        public int compare(Sprite a, Sprite b) {
            float da = camDist(a), db = camDist(b);
            return da > db ? Constants.A_LESS_B : da < db ? Constants.A_GRTR_B : 0;
        }
    };

    public static SpriteManager getInstance() {
        return instance;
    }

    public SpriteManager() {
        instance = this;
    }

    public SpriteManager(PerspectiveCamera cam, FileHandle spritesFile, TextureAtlas atlas, Map map, MapRenderer mapRenderer) {
        this.cam = cam;
        this.map = map;
        this.mapRenderer = mapRenderer;
        lastCamPos = cam.position.cpy();
        // Lines with fewer than three fields, such as a trailing empty line, are skipped; a field
        // that is not a number throws NumberFormatException.
        for (String line : spritesFile.readString().split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 3) continue;
            float x = Float.parseFloat(parts[0]);
            float z = Float.parseFloat(parts[1]);
            int index = Integer.parseInt(parts[2]);
            if (index == Constants.ENEMY_SINDEX) {
                // The enemy is given the camera's position vector itself, not a copy.
                sprites.add(new Enemy(x, z, map, cam.position));
            } else if (index == Constants.KEY_SINDEX) {
                sprites.add(new Key(x, z));
            } else {
                // spriteIndex must be below NUM_SPRITES, because draw looks up its mesh by that
                // index.
                sprites.add(new Sprite(x, z, index, index != TABLE_SINDEX && index != PILLAR_SINDEX));
            }
        }
        sprMeshes = new Mesh[Constants.NUM_SPRITES];
        for (int i = 0; i < sprMeshes.length; i++) {
            sprMeshes[i] = Utils.genQMesh(atlas.findRegion("sprite" + i));
        }
        instance = this;
    }

    public List<Sprite> getSprites() {
        return sprites;
    }

    public void saveSpritesToFile(FileHandle fh) throws IOException {
        BufferedWriter bw = new BufferedWriter(fh.writer(false));
        for (Sprite s : sprites) {
            // Writes every sprite, corpses and shots included, in the format the constructor
            // reads; a sprite at (5.5, 2.5) with index 0 becomes "5.5 2.5 0".
            bw.write(s.x + " " + s.z + " " + s.spriteIndex + "\n");
        }
        bw.close();
    }

    /**
     * A door cell counts as inside each room it joins, so a sprite on a door belongs to both
     * rooms; a null room holds nothing.
     */
    private static boolean standsIn(Room room, Pos p) {
        return room != null && (room.spaceInRoom(p) || room.doorInRoom(p));
    }

    public void updateSpritesToDraw(Room a, Room b) {
        spritesToDraw.clear();
        for (Sprite s : sprites) {
            // The cast truncates, so a sprite at (5.9, 2.1) lies in cell (5, 2).
            tmpPos.x = (int)s.x;
            tmpPos.z = (int)s.z;
            if (standsIn(a, tmpPos) || standsIn(b, tmpPos)) spritesToDraw.add(s);
        }
    }

    private float camDist(Sprite s) {
        // Ignores height, so all sprite distances are measured on the floor plane.
        return Vector3.dst(cam.position.x, 0, cam.position.z, s.x, 0, s.z);
    }

    private void remove(Sprite s) {
        sprites.remove(s);
        spritesToDraw.remove(s);
    }

    /**
     * Returns true when sprites were added or removed.
     */
    public boolean draw(GL10 gl10) {
        boolean changed = false;
        long curTime = System.currentTimeMillis();
        // Backwards, so removing a shot skips nothing and new shots wait for the next frame.
        for (int i = spritesToDraw.size() - 1; i >= 0; i--) {
            Sprite s = spritesToDraw.get(i);
            if (s instanceof Enemy) {
                // A null result means this enemy does not fire in this frame.
                PlasmaShot shot = ((Enemy)s).update(curTime);
                if (shot != null) {
                    sprites.add(shot);
                    spritesToDraw.add(shot);
                    changed = true;
                }
            } else if (s instanceof PlasmaShot && ((PlasmaShot)s).update(map)) {
                remove(s);
                changed = true;
            }
        }

        sorted.clear();
        sorted.addAll(spritesToDraw);
        Collections.sort(sorted, farFirst);
        // Each quad is turned by the camera's yaw so that it faces the viewer.
        final float yaw = Utils.getYawOfCam(cam);
        // Alpha test discards transparent texels, so a quad's empty corners do not cover what lies
        // behind them.
        gl10.glEnable(GL10.GL_ALPHA_TEST);
        for (Sprite s : sorted) {
            if (Constants.FRUSTUM_CULLING && !Utils.spriteInFrustum(cam, s.x, s.z)) continue;
            // Push and pop keep one sprite's translate and rotate from carrying over to the next
            // sprite or to the caller.
            gl10.glPushMatrix();
            gl10.glTranslatef(s.x, 0, s.z);
            gl10.glRotatef(yaw, 0, 1, 0);
            sprMeshes[s.spriteIndex].render(GL10.GL_TRIANGLES);
            gl10.glPopMatrix();
        }
        gl10.glDisable(GL10.GL_ALPHA_TEST);
        return changed;
    }

    /**
     * Returns true when the player stepped closer to a sprite that blocks.
     */
    public boolean tryItemPickup(Player player) {
        boolean blocked = false;
        long curTime = System.currentTimeMillis();
        // Goes backwards because items that are picked up are removed during the loop.
        for (int i = spritesToDraw.size() - 1; i >= 0; i--) {
            Sprite s = spritesToDraw.get(i);
            float dist = camDist(s);
            if (dist >= Constants.SPR_COLL_DIST) continue;
            if (s.spriteIndex == Constants.MEDPACK_SINDEX) {
                player.pickMedpack(MEDPACK_HP);
                remove(s);
            } else if (s.spriteIndex == Constants.AMMO_SINDEX) {
                player.pickAmmo(AMMO_ROUNDS);
                remove(s);
            } else if (s instanceof Key) {
                player.collectKey((Key)s);
                remove(s);
            } else if (s instanceof PlasmaShot) {
                player.hurt(PLASMA_SHOT_DAMAGE);
                remove(s);
            } else if (s instanceof Enemy && curTime - lastTouchDamage >= Constants.ENEMY_TOUCH_DAMAGE_RATE) {
                lastTouchDamage = curTime;
                player.hurt(ENEMY_TOUCH_DAMAGE);
            }
            // Only a step toward it is stopped, so an enemy that walks into the player does not
            // pin him.
            if (!s.passable && dist < Vector3.dst(lastCamPos.x, 0, lastCamPos.z, s.x, 0, s.z)) blocked = true;
        }
        // Only an unblocked position becomes the new reference. With a pillar 0.6 away at the
        // reference, standing 0.5 away blocks, and standing 0.7 away does not.
        if (!blocked) lastCamPos.set(cam.position);
        return blocked;
    }

    /**
     * Shoots the nearest enemy in the crosshair unless a wall of the current room is in between.
     * Returns true when it was killed; it then lies there as a corpse.
     */
    public boolean tryEnemyShoot() {
        // dir is the aim flattened to the floor and shares storage with ray.direction; wallBetween
        // overwrites ray.direction only after the loop has used dir.
        Vector3 dir = ray.direction.set(cam.direction.x, 0, cam.direction.z).nor();
        Enemy target = null;
        float targetDist = Float.MAX_VALUE;
        for (Sprite s : spritesToDraw) {
            if (!(s instanceof Enemy)) continue;
            float dx = s.x - cam.position.x, dz = s.z - cam.position.z;
            // along is the distance ahead on the aim line and across the signed sideways offset.
            // Facing +x from (0, 0), an enemy at (3, 0.3) gives along 3 and across -0.3, which is
            // inside HIT_RADIUS; an enemy at (3, 0.6) is missed.
            float along = dx * dir.x + dz * dir.z;
            float across = dx * dir.z - dz * dir.x;
            // Enemies behind the camera are skipped, and the one nearest along the aim line wins.
            if (along > 0 && Math.abs(across) < HIT_RADIUS && along < targetDist) {
                target = (Enemy)s;
                targetDist = along;
            }
        }
        if (target == null || wallBetween(target)) return false;
        // hit returns false while the enemy survives; in GameplayTest the third shot kills.
        if (!target.hit()) return false;
        Sprite corpse = new Sprite(target.x, target.z, CORPSE_SINDEX, true);
        // The passable corpse takes the enemy's slot in both lists, so the order is kept.
        sprites.set(sprites.indexOf(target), corpse);
        spritesToDraw.set(spritesToDraw.indexOf(target), corpse);
        return true;
    }

    private boolean wallBetween(Sprite s) {
        // With no map renderer, as in DataTest, no wall is ever in between. RoomMeshRenderer
        // supplies only the vertices of its current room.
        float[] walls = mapRenderer == null ? null : mapRenderer.getPlainVertices();
        if (walls == null) return false;
        ray.origin.set(cam.position.x, 0, cam.position.z);
        ray.direction.set(s.x - cam.position.x, 0, s.z - cam.position.z).nor();
        // A wall counts only when the hit lies nearer than the enemy.
        return Intersector.intersectRayTriangles(ray, walls, tmpHit) && ray.origin.dst(tmpHit) < camDist(s);
    }

    public void playerDropsKey(Vector3 pos) {
        // The key goes into both lists, so it is drawn and can be picked up before the next
        // updateSpritesToDraw.
        Key key = new Key(pos.x, pos.z);
        sprites.add(key);
        spritesToDraw.add(key);
    }

    public void dispose() {
        // sprMeshes is null after the no-argument constructor, which loads nothing.
        if (sprMeshes == null) return;
        for (Mesh m : sprMeshes) m.dispose();
    }
}
