/*
 * Checks that leaving a GameScreen stores the map and camera position, and that a new screen
 * resumes them whatever map number it is made with. restart clears the singletons in between, as a
 * fresh program start would.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.framework.Pos;
import com.obtetec.weltraumsoldat3d.rendering.map.RoomMeshRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import org.junit.Test;

import static org.junit.Assert.*;

public class SavegameTest {
    static GameScreen show(int mapNum) {
        GameScreen gs = new GameScreen(mapNum);
        gs.show();
        return gs;
    }

    @Test
    public void resumesOnTheSavedMapAtTheSavedPosition() throws Exception {
        TestGdx.install();
        GameScreen left = show(2);
        left.render(TestGdx.delta);
        TestGdx.<PerspectiveCamera>get(left, "cam").position.set(7.5f, 0, 2.5f);
        // dispose is where the savegame is written, as the resumed screen shows.
        left.dispose();
        TestGdx.restart();

        GameScreen resumed = show(1);
        assertEquals(2, (int)TestGdx.<Integer>get(resumed, "curMap"));
        PerspectiveCamera cam = TestGdx.get(resumed, "cam");
        assertEquals(7.5f, cam.position.x, 0.001f);
        assertEquals(2.5f, cam.position.z, 0.001f);
        Map map = TestGdx.get(resumed, "map");
        // The current room is recomputed from the resumed position, cell (7, 2).
        assertSame(map.posTakenByRoom(new Pos(7, 2)), TestGdx.<RoomMeshRenderer>get(resumed, "mapRenderer").currentRoom);
    }

    @Test
    public void saveOfAnotherShapeStartsTheMapAtItsStart() throws Exception {
        TestGdx.install();
        // This save lacks the z line, so it is not resumed and map 3 begins at its start.
        Gdx.files.external("weltraumsoldat3Dsavegame").writeString("2\n7.5", false);
        GameScreen gs = show(3);
        assertEquals(3, (int)TestGdx.<Integer>get(gs, "curMap"));
        PerspectiveCamera cam = TestGdx.get(gs, "cam");
        assertEquals(1.5f, cam.position.x, 0.001f);
        assertEquals(1.5f, cam.position.z, 0.001f);
    }
}
