/*
 * Replaces libGDX's GL, graphics, input, audio and application objects with dynamic proxies so
 * that screens run without a window, while files are real and live in a temporary home folder.
 * Tests call install first, steer input through the static fields, and inspect drawn, colors,
 * musicsOpen and exited. get and set reach private fields of the game objects. A proxied call that
 * is not handled returns this class's default value for its type, so most rendering calls do
 * nothing.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.rendering.HudRenderer;
import com.obtetec.weltraumsoldat3d.rendering.MessageManager;
import com.obtetec.weltraumsoldat3d.rendering.map.DoorAnimationManager;
import com.obtetec.weltraumsoldat3d.rendering.sprite.SpriteManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Proxy stand-ins for libGDX's GL, graphics, input, audio and app, real files with the home folder
 * in a temporary folder, and the natives. Tests set the input fields and read what was drawn.
 */
public final class TestGdx {
    public static final Set<Integer> keys = new HashSet<Integer>();
    public static final Set<Integer> buttons = new HashSet<Integer>();
    public static boolean touched;
    public static int touchX, touchY, mouseDeltaX;
    public static Application.ApplicationType appType = Application.ApplicationType.Desktop;
    public static boolean exited;
    /**
     * Seconds per frame, passed to render and reported by getDeltaTime.
     */
    public static float delta = 0.05f;
    /** first vertex and count of each glDrawArrays call */
    public static final List<int[]> drawn = new ArrayList<int[]>();
    /** each glColor4f call */
    public static final List<float[]> colors = new ArrayList<float[]>();
    public static File home;
    /** Music objects made and not yet disposed */
    public static int musicsOpen;

    private TestGdx() {}

    /**
     * Default return for proxied calls; any type not listed here gets null.
     */
    private static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == String.class) return "";
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, final java.lang.reflect.InvocationHandler handler) {
        return (T)Proxy.newProxyInstance(TestGdx.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /**
     * Resets every input and record field and rebuilds the proxies, so each test starts from the
     * same state.
     */
    public static synchronized void install() throws Exception {
        keys.clear();
        buttons.clear();
        touched = false;
        touchX = touchY = mouseDeltaX = 0;
        appType = Application.ApplicationType.Desktop;
        exited = false;
        drawn.clear();
        colors.clear();
        musicsOpen = 0;
        // The temporary home, natives and file backend are set up once per JVM; later installs
        // reuse them.
        if (home == null) {
            home = Files.createTempDirectory("ws3dhome").toFile();
            // Set before LwjglFiles is built, which resolves external paths against user.home, so
            // savegames and editor output land in the temporary folder.
            System.setProperty("user.home", home.getAbsolutePath());
            GdxNativesLoader.load();
            Gdx.files = new LwjglFiles();
        }
        // Files from earlier tests, such as a savegame, are deleted so they cannot carry over.
        for (File f : home.listFiles()) f.delete();
        restart();
        GL11 gl = proxy(GL11.class, (p, m, a) -> {
            if (m.getName().equals("glDrawArrays")) drawn.add(new int[] {(Integer)a[1], (Integer)a[2]});
            if (m.getName().equals("glColor4f")) colors.add(new float[] {(Float)a[0], (Float)a[1], (Float)a[2], (Float)a[3]});
            // Each glGen call gets id 1 written into its buffer, so generated buffers and textures
            // have a non-zero name.
            if (m.getName().startsWith("glGen")) ((java.nio.IntBuffer)a[1]).put(0, 1);
            return zero(m.getReturnType());
        });
        Gdx.gl = Gdx.gl10 = Gdx.gl11 = gl;
        // Only GL 1.x is offered: gl20 stays null and isGL11Available returns true.
        Gdx.gl20 = null;
        Gdx.graphics = proxy(Graphics.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getGL10": case "getGL11": case "getGLCommon": return gl;
                case "isGL11Available": return true;
                case "getDeltaTime": return delta;
                case "getWidth": return Constants.scrW;
                case "getHeight": return Constants.scrH;
                default: return zero(m.getReturnType());
            }
        });
        Gdx.input = proxy(Input.class, (p, m, a) -> {
            switch (m.getName()) {
                case "isKeyPressed": return keys.contains(a[0]);
                case "isButtonPressed": return buttons.contains(a[0]);
                // isTouched() with no argument, or for pointer 0, follows touched; other pointers
                // are never touched.
                case "isTouched": return touched && (a == null || (Integer)a[0] == 0);
                case "getX": return touchX;
                case "getY": return touchY;
                case "getDeltaX": return mouseDeltaX;
                default: return zero(m.getReturnType());
            }
        });
        Gdx.audio = proxy(Audio.class, (p, m, a) -> {
            // Sounds do nothing; every other Audio call is counted as a new Music until that Music
            // is disposed.
            if (m.getName().equals("newSound")) return proxy(Sound.class, (p2, m2, a2) -> zero(m2.getReturnType()));
            musicsOpen++;
            return proxy(Music.class, (p2, m2, a2) -> {
                if (m2.getName().equals("dispose")) musicsOpen--;
                return zero(m2.getReturnType());
            });
        });
        Gdx.app = proxy(Application.class, (p, m, a) -> {
            if (m.getName().equals("exit")) exited = true;
            // getType reports appType, so a test can switch on the Android controls.
            return m.getName().equals("getType") ? appType : zero(m.getReturnType());
        });
    }

    /** as at a new start of the program: no singletons left from before */
    public static void restart() throws Exception {
        // Nulls the static instance field of each listed singleton by reflection.
        for (Class<?> c : new Class<?>[] {HudRenderer.class, SoundManager.class, DoorAnimationManager.class,
                MessageManager.class, SpriteManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** the texts MessageManager holds */
    public static List<String> messages() throws Exception {
        List<String> texts = new ArrayList<String>();
        for (Object msg : TestGdx.<List<?>>get(MessageManager.getInstance(), "messages")) {
            texts.add(TestGdx.<String>get(msg, "text"));
        }
        return texts;
    }

    /** a field of o or of its superclasses, private or not */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) throws Exception {
        return (T)field(o, name).get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static java.lang.reflect.Field field(Object o, String name) throws Exception {
        // Walks up from the object's class; once the class has no superclass left, the
        // NoSuchFieldException is rethrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
