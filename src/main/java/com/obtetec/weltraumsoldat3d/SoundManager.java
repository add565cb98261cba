/*
 * Holds one shared set of sound effects plus at most one streaming music track. The private
 * constructor loads sounds/<name>.ogg for each name in SND_NAMES. Callers choose effects by the
 * index constants, which must stay in the same order as SND_NAMES. getNewInstance disposes the
 * current sounds and music and loads a fresh set.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;

public final class SoundManager {

    private static final String[] SND_NAMES = new String[]{
            "intro_sound", "pickammo", "scream", "shot",
            "start_round", "hit", "pickmedpack", "key_collect",
            "needkey", "door_open", "door_close", "corpse"
    };

    public static final int INTRO_SND = 0,
            PICKAMMO_SND = 1,
            SCREAM_SND = 2,
            SHOT_SND = 3,
            START_RND_SND = 4,
            HIT_SND = 5,
            PICKMEDPACK_SND = 6,
            KEY_COLLECT_SND = 7,
            NEED_KEY_SND = 8,
            DOOR_OPEN_SND = 9,
            DOOR_CLOSE_SND = 10,
            CORPSE_SND = 11;

    private static final String[] SONG_NAMES = new String[]{
            "Fragmentation", "IntrusionTinyMix", "MeltingChips", "HighPass"
    };

    /**
     * Keyed by file name. playSnd and stopSnd look up SND_NAMES[index], so an index outside 0 to
     * 11 throws.
     */
    private java.util.Map<String, Sound> sounds = new HashMap<String, Sound>();
    private Music music;

    /**
     * Created on the first getInstance call and replaced only by getNewInstance.
     */
    private static SoundManager instance;

    public static SoundManager getInstance() {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    public static SoundManager getNewInstance() {
        if (instance != null)
            instance.dispose();
        instance = null;
        return getInstance();
    }

    private SoundManager() {
        for (String sndName : SND_NAMES)
            sounds.put(sndName, Gdx.audio.newSound(Utils.loadRes("sounds/" + sndName + ".ogg")));
    }

    /**
     * Disposes any previous track first, then loops the new one. The index wraps, so songNumber 5
     * plays SONG_NAMES[1], while a negative number gives a negative index and throws.
     */
    public void playMusic(int songNumber) {
        if (music != null) {
            music.dispose();
        }
        music = Gdx.audio.newMusic(Utils.loadRes("music/" + SONG_NAMES[songNumber % SONG_NAMES.length] + ".mp3"));
        music.setLooping(true);
        music.play();
    }

    /**
     * Stopping keeps the track loaded, so the next playMusic call still disposes it.
     */
    public void stopMusic() {
        if (music != null) {
            music.stop();
        }
    }

    public void dispose() {
        if (sounds != null) {
            for (String skey : sounds.keySet()) {
                sounds.get(skey).dispose();
            }
        }
        if (music != null) {
            music.dispose();
        }
    }

    public void playSnd(int sndIndex) {
        sounds.get(SND_NAMES[sndIndex]).play();
    }

    public void stopSnd(int sndIndex) {
        sounds.get(SND_NAMES[sndIndex]).stop();
    }
}
