/*
 * Shows a splash image sliding into place and waits for Enter, Space or a touch, then starts the
 * game on map mapNum. show loads the texture, batch and font and plays the intro sound on a newly
 * created SoundManager. render animates the image, polls input and hands over to GameScreen. The
 * handover takes two frames: the first draws a loading message and sets startGameScheduled, and
 * the next disposes this screen's resources and creates GameScreen.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.framework.BasicScreen;
import com.obtetec.weltraumsoldat3d.framework.Utils;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class SplashScreen extends BasicScreen implements Screen {
    private static final float BG_BRIGHTNESS = 0.1f;

    private Texture splashTex;
    /**
     * Vertical draw offset of the splash. It starts at scrH, so the image begins fully above the
     * visible area and falls to 0.
     */
    private float voff;
    private SpriteBatch sb;
    private BitmapFont bf;
    private Game game;
    private boolean startGameScheduled;
    private GL10 gl10;
    private int mapNum;

    public SplashScreen(Game game, int mapNum) {
        this.game = game;
        this.voff = Constants.scrH;
        this.mapNum = mapNum;
    }

    @Override
    public void show() {
        this.gl10 = Gdx.gl10;
        gl10.glClearColor(BG_BRIGHTNESS, BG_BRIGHTNESS, BG_BRIGHTNESS, 1);
        splashTex = new Texture(Utils.loadRes("splash.png"));
        sb = new SpriteBatch();

        SoundManager.getNewInstance().playSnd(SoundManager.INTRO_SND);
        bf = new BitmapFont(Utils.loadRes("font.fnt"), Utils.loadRes("font.png"), false);

        // From here on, the Menu and Back keys reach the game instead of being handled by Android.
        Gdx.input.setCatchMenuKey(true);
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        bf.dispose();
        SoundManager.getInstance().stopSnd(SoundManager.INTRO_SND);
        splashTex.dispose();
        sb.dispose();
    }

    @Override
    public void render(float delta) {
        if (startGameScheduled) {
            // Resources are released here because hide is empty, and this runs once, just before
            // the screen switch.
            dispose();
            game.setScreen(new GameScreen(mapNum));
            return;
        }

        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // Moves 400 pixels per second and clamps at 0, so on a 480-pixel-high screen the image
        // settles after 1.2 seconds.
        if (voff > 0) {
            voff -= 400 * delta;
            voff = (voff < 0) ? 0 : voff;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
            Gdx.app.exit();
        } else {
            if (Gdx.input.isKeyPressed(Input.Keys.ENTER) || Gdx.input.isKeyPressed(Input.Keys.SPACE) ||
                    Gdx.input.isTouched()) {
                // The loading text is drawn on this frame, so it can show before the next frame
                // spends time building GameScreen.
                startGameScheduled = true;

                sb.begin();
                bf.draw(sb, "Loading data and setting up game...", Constants.scrWH - 120, Constants.scrHH);
                sb.end();

                gl10.glFlush();

            } else {

                sb.begin();
                sb.draw(splashTex, 0, voff, Constants.scrW, Constants.scrH);
                sb.end();
            }
        }
        super.capFPS();
    }
}
