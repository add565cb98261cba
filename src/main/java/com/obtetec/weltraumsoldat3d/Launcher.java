/*
 * Starts the desktop game. main reads command-line flags into static fields and opens an LWJGL
 * window sized from Constants. create then shows either the map editor or the splash screen,
 * passing the chosen map number.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.editor.EditorScreen;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public final class Launcher extends Game
{
    private static boolean editor;
    private static int mapNum = 1;

    public static void main(String[] args) {
        boolean fullscreen = false;
        for(String arg : args) {
            // Flags may come in any order. level=N picks the start map, and a non-numeric N throws
            // NumberFormatException.
            fullscreen |= arg.equals("-f") || arg.equals("-fullscreen");
            editor |= arg.equals("editor") || arg.equals("-e");
            if(arg.startsWith("level=")) {
                mapNum = Integer.valueOf(arg.split("=")[1]);
            }
        }
        LwjglApplicationConfiguration appConf = new LwjglApplicationConfiguration();
        appConf.vSyncEnabled = Constants.VSYNC;
        // 0 turns off the backend's foreground frame limit.
        appConf.foregroundFPS = 0;
        appConf.fullscreen = fullscreen;
        appConf.width = Constants.scrW;
        appConf.height = Constants.scrH;
        appConf.title = Constants.CAPTION;
        new LwjglApplication(new Launcher(), appConf);
    }

    @Override
    public void create() {
        Screen initScr;
        if(editor) {
            initScr = new EditorScreen(mapNum);
        } else {
            initScr = new SplashScreen(this, mapNum);
        }
        setScreen(initScr);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Game.dispose only hides the screen, so the screen is disposed here.
        if(super.getScreen() != null)
            super.getScreen().dispose();
    }
}
