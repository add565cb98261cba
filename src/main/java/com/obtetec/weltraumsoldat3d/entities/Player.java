/*
 * Player state for ammo, health, score and the key, with pickups, shooting and damage each
 * reporting through the shared message and sound managers.
 */
package com.obtetec.weltraumsoldat3d.entities;

import com.obtetec.weltraumsoldat3d.Constants;
import com.obtetec.weltraumsoldat3d.SoundManager;
import com.obtetec.weltraumsoldat3d.rendering.MessageManager;
import com.obtetec.weltraumsoldat3d.rendering.sprite.SpriteManager;

public final class Player {

    public int ammo;
    public int healthPoints;
    public int score;
    public boolean hasKey;
    public boolean dead;
    public long lastShot;

    private MessageManager msgMgr;
    private SoundManager sndMgr;

    public Player() {
        // revive sets health to 100 and ammo to 120 without using the managers, so it can be
        // called before they are assigned.
        revive();
        msgMgr = MessageManager.getInstance();
        sndMgr = SoundManager.getInstance();
    }

    public void collectKey(Key key) {
        msgMgr.addMsg("You collected a key!");
        hasKey = true;
        sndMgr.playSnd(SoundManager.KEY_COLLECT_SND);
        score += 20;
    }

    public void dropKey() {
        hasKey = false;
    }

    public void pickMedpack(int hp) {
        msgMgr.addMsg("You picked up a medpack!");
        healthPoints += hp;
        // Health is capped at 100: at 80, a 30-point medpack gives 100.
        if (healthPoints > 100) healthPoints = 100;
        sndMgr.playSnd(SoundManager.PICKMEDPACK_SND);
    }

    public void pickAmmo(int rounds) {
        msgMgr.addMsg("You picked up ammo!");
        ammo += rounds;
        sndMgr.playSnd(SoundManager.PICKAMMO_SND);
    }

    public void shoot() {
        // A shot needs RELOAD_TIME ms since the previous one and at least one round; the round is
        // spent whether or not tryEnemyShoot reports a hit.
        if (System.currentTimeMillis() - lastShot > Constants.RELOAD_TIME && ammo > 0) {
            ammo--;
            lastShot = System.currentTimeMillis();
            sndMgr.playSnd(SoundManager.SHOT_SND);
            if (SpriteManager.getInstance().tryEnemyShoot()) {
                msgMgr.addMsg("You shot an alien!");
                sndMgr.playSnd(SoundManager.CORPSE_SND);
                score += 15;
            }
        }
    }

    public void revive() {
        revive(false);
    }

    /**
     * The score is kept unless resetScore is true.
     */
    public void revive(boolean resetScore) {
        healthPoints = 100;
        ammo = 120;
        dead = false;
        if (resetScore) score = 0;
    }

    public void hurt(int hp) {
        // Damage after death is ignored. Health can drop below zero, and any value at or below
        // zero marks the player dead.
        if (dead) return;
        msgMgr.addMsg("You got hurt bro!");
        sndMgr.playSnd(SoundManager.HIT_SND);
        healthPoints -= hp;
        if (healthPoints <= 0) dead = true;
    }
}
