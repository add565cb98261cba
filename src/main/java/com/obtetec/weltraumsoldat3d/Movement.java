/*
 * Turns keyboard, mouse and touch input into camera movement, turning, door opening and shooting
 * once per frame. The input methods move cam.position directly. After each step they call
 * checkColl, which undoes that step on any axis where the map reports a nearby wall. The joystick
 * fields keep touch state between frames, so the SCHEME_2 joystick keeps steering while a finger
 * drags outside its area. Door attempts go through DoorManager and their result is passed back to
 * the caller, while shooting is handed to Player.
 */
package com.obtetec.weltraumsoldat3d;

import com.obtetec.weltraumsoldat3d.entities.Player;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;

public final class Movement {
    public enum AndroidControlScheme {
        SCHEME_1,
        SCHEME_2
    }

    private PerspectiveCamera cam;
    private DoorManager doorManager;
    private Player player;
    private Map map;
    private boolean running;
    /**
     * Camera position at the start of the latest processKeyInput call. resetPos restores it, and
     * it stays null until that method has run once.
     */
    private Vector3 backupPos;

    /**
     * Knob position in touch coordinates. Its home is the centre of joystickRect, 64 pixels in
     * from the left edge and from the bottom.
     */
    public int joystickX, joystickY;
    private boolean draggingJoystick;
    private int joystickPointer;
    /**
     * Knob offset from the joystick centre, kept from the last touch that moved the knob.
     */
    private int deltaX, deltaY;

    public Movement(PerspectiveCamera cam, Map map, DoorManager doorManager, Player player) {
        this.cam = cam;
        this.map = map;
        this.doorManager = doorManager;
        this.player = player;
        resetJoystickPos();
    }

    public void resetJoystickPos() {
        joystickX = 64;
        joystickY = Constants.scrH - 64;
    }

    /**
     * Returns true only when Enter or Space is held and DoorManager.openDoor returns true. When
     * Enter or Space is held, the Ctrl shoot check is skipped for that frame.
     */
    public boolean processKeyInput(float delta) {
        boolean movFwd = false, movBwd = false;

        if (Gdx.input.isKeyPressed(Keys.ESCAPE))
            Gdx.app.exit();

        running = Gdx.input.isKeyPressed(Keys.SHIFT_LEFT);

        backupPos = cam.position.cpy();

        /* Orientation | Movement */
        Vector3 oldCamPos = cam.position.cpy();
        Vector3 right = cam.direction.cpy().crs(cam.up);

        if (Gdx.input.isKeyPressed(Keys.W) || Gdx.input.isKeyPressed(Keys.UP)) {
            // Forward speed drops to 70% while strafing at the same time, and backward speed drops
            // to 50%.
            moveForward(delta * ((Gdx.input.isKeyPressed(Keys.A) || Gdx.input.isKeyPressed(Keys.D))?0.7f:1.0f));
            movFwd = true;
        }
        // The forward check and the backward check both compare against the position from before
        // either step, so a blocked axis goes back to where the frame began.
        checkColl(oldCamPos);

        if (Gdx.input.isKeyPressed(Keys.S) || Gdx.input.isKeyPressed(Keys.DOWN)) {
            moveBackward(delta * ((Gdx.input.isKeyPressed(Keys.A) || Gdx.input.isKeyPressed(Keys.D))?0.5f:1.0f));
            movBwd = true;
        }
        checkColl(oldCamPos);

        // Strafing takes a fresh base position, so a blocked strafe undoes only the strafe and not
        // a forward or backward step that was already allowed.
        oldCamPos = cam.position.cpy();
        boolean moving = movFwd || movBwd;
        if (Gdx.input.isKeyPressed(Keys.A))
            strafeLeft(delta * (moving?0.7f:1.0f), right);
        checkColl(oldCamPos);
        if (Gdx.input.isKeyPressed(Keys.D))
            strafeRight(delta * (moving?0.7f:1.0f), right);
        checkColl(oldCamPos);

        if (Gdx.input.isKeyPressed(Keys.LEFT))
            rotateLeft(delta);
        if (Gdx.input.isKeyPressed(Keys.RIGHT))
            rotateRight(delta);

        /* Other keys */
        if (Gdx.input.isKeyPressed(Keys.ENTER) || Gdx.input.isKeyPressed(Keys.SPACE))
            return tryToOpenDoor();
        if (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT))
            tryToShoot();
        return false;
    }

    private void tryToShoot() {
        player.shoot();
    }

    /**
     * Each axis is tested on its own: first the new x with the old z, then the old x with the new
     * z. A diagonal move into a wall therefore keeps the part of the move that runs along the
     * wall.
     */
    private void checkColl(Vector3 resetPos) {
        if(map.nonEmptyAround(cam.position.x, resetPos.z)) {
            cam.position.x = resetPos.x;
        }
        if(map.nonEmptyAround(resetPos.x, cam.position.z)) {
            cam.position.z = resetPos.z;
        }
    }

    private boolean tryToOpenDoor() {
        // Probes the cell one direction-length ahead of the camera, truncating x and z to a tile
        // index.
        Vector3 inFront = cam.position.cpy().add(cam.direction.cpy().mul(1));
        return doorManager.openDoor((int)inFront.x, (int)inFront.z, player.hasKey);
    }

    /**
     * The base step is delta * 2 * MOV_SPEED along the given vector, and holding Shift doubles it.
     */
    private void moveCommon(Vector3 dir) {
        if (running)
            dir.mul(2);
        cam.position.add(dir);
    }

    private void strafeRight(float delta, Vector3 u) {
        moveCommon(u.cpy().mul(delta * Constants.MOV_SPEED * 2f));
    }

    private void strafeLeft(float delta, Vector3 u) {
        moveCommon(u.cpy().mul(-delta * Constants.MOV_SPEED * 2f));
    }

    private void moveForward(float delta) {
        moveCommon(cam.direction.cpy().mul(delta * 2.f * Constants.MOV_SPEED));
    }

    private void moveBackward(float delta) {
        moveCommon(cam.direction.cpy().mul(-delta * 2.f * Constants.MOV_SPEED));
    }

    /**
     * ROT_SPEED (16) * 6 gives 96 degrees per second.
     */
    private void rotateLeft(float delta) {
        cam.rotate(Constants.ROT_SPEED * delta * 6.0f, 0, 1, 0);
    }

    private void rotateRight(float delta) {
        cam.rotate(-Constants.ROT_SPEED * delta * 6.0f, 0, 1, 0);
    }

    private static class IntRect {
        public int x, y, w, h;

        public IntRect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /**
         * Both edges are inclusive, so a rectangle with w 64 accepts 65 different x values.
         */
        public boolean containsPoint(int x, int y) {
            return (this.x <= x && x <= this.x + this.w && this.y <= y && y <= this.y + this.h);
        }
    }

    /**
     * Touch y grows downward, so the door button sits at the top right and the gun button at the
     * bottom right, each 32 pixels in from the right edge.
     */
    private static final IntRect doorBtnRect = new IntRect(Constants.scrW - 64 - 32, 0, 64, 64);
    private static final IntRect gunBtnRect = new IntRect(Constants.scrW - 64 - 32, Constants.scrH - 64 - 32, 64, 64);
    /**
     * A 128x128 square at the bottom left whose centre, (64, scrH - 64), is where resetJoystickPos
     * puts the knob.
     */
    private static final IntRect joystickRect = new IntRect(0, Constants.scrH - 128, 128, 128);
    /**
     * Dead zone in pixels: joystick offsets within this margin neither turn nor move the camera.
     */
    private static final int PAD_MARGIN = 4;

    /**
     * Returns false on any platform other than Android. Up to four pointers are checked, and the
     * result is true if any of them opened a door.
     */
    public boolean processTouchInput(float delta) {
        if (Gdx.app.getType() != ApplicationType.Android)
            return false;

        if (Gdx.input.isKeyPressed(Keys.DPAD_CENTER)) {
            tryToShoot();
        }

        boolean wasExitDoor = false;
        boolean resetJoystickPos = false;
        if (Gdx.input.isTouched()) {
            for (int i = 0; i < 4; i++) {
                if (Gdx.input.isTouched(i)) {
                    int x = Gdx.input.getX(i), y = Gdx.input.getY(i);
                    wasExitDoor |= processTouch(delta, i, x, y);
                }
            }
        } else {
            // With no finger down the drag ends, and under SCHEME_2 the knob snaps back to its
            // home position below.
            resetJoystickPos = true;
            draggingJoystick = false;
        }

        if (Constants.ctrlScheme == AndroidControlScheme.SCHEME_2 && resetJoystickPos) {
            resetJoystickPos();
        }

        return wasExitDoor;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private boolean processTouch(float delta, int pointer, int x, int y) {
        // Scale factors against an 800x480 layout. On an 800x480 screen both are 1, so the
        // SCHEME_1 gun area is x >= 500 and y >= 250.
        float rfx = Constants.scrW / 800.0f;
        float rfy = Constants.scrH / 480.0f;

        // SCHEME_1 uses screen bands. The 100-pixel strips at the left and right turn the camera
        // and the top and bottom strips move it. A 200-pixel square around (scrWH, scrHH) opens a
        // door, and the lower right shoots. A single touch such as the top-left corner can both
        // turn and move.
        if (Constants.ctrlScheme == AndroidControlScheme.SCHEME_1) {
            if (x <= 100) {
                rotateLeft(delta);
            } else if (x >= Constants.scrW - 100 && y < Constants.scrH - 230.0f * rfy) {
                rotateRight(delta);
            }

            Vector3 oldCamPos = cam.position.cpy();

            if (y <= 100) {
                moveForward(delta);
            } else if (y >= Constants.scrH - 100) {
                moveBackward(delta);
            }

            checkColl(oldCamPos);

            if (x >= Constants.scrWH - 100 && x <= Constants.scrWH + 100 && y >= Constants.scrHH - 100 && y <= Constants.scrHH + 100) {
                return tryToOpenDoor();
            } else if (x >= Constants.scrW - 300.0f * rfx && y >= Constants.scrH - 230.0f * rfy) {
                tryToShoot();
            }
        } else if (Constants.ctrlScheme == AndroidControlScheme.SCHEME_2) {
            boolean inJoyRect = joystickRect.containsPoint(x, y);
            // Buttons are checked before the joystick, so a joystick drag that reaches a button
            // presses that button instead of steering.
            if (doorBtnRect.containsPoint(x, y)) {
                return tryToOpenDoor();
            } else if (gunBtnRect.containsPoint(x, y)) {
                tryToShoot();
            } else if (inJoyRect || (draggingJoystick && pointer == joystickPointer)) { // handle joystick
                if (inJoyRect) {
                    deltaX = x - (int)(joystickRect.x + joystickRect.w / 2.0f);
                    deltaY = y - (int)(joystickRect.y + joystickRect.h / 2.0f);
                    joystickX = x;
                    joystickY = y;
                } else {
                    // Outside the square, each axis follows the finger only while the finger is
                    // within the square's range on that axis. This keeps the knob sliding along
                    // the edge instead of leaving it.
                    if (x >= 0 && x <= 128) {
                        deltaX = x - (int)(joystickRect.x + joystickRect.w / 2.0f);
                        joystickX = x;
                    }
                    if (y >= Constants.scrH - 128 && y <= Constants.scrH) {
                        deltaY = y - (int)(joystickRect.y + joystickRect.h / 2.0f);
                        joystickY = y;
                    }
                }

                // Speed grows with the offset: 50 pixels gives a factor of 1, and the full
                // 64-pixel reach gives 1.28.
                float deltaXs = Math.abs(deltaX) / 50.0f;
                float deltaYs = Math.abs(deltaY) / 50.0f;

                // Horizontal offset turns the camera and vertical offset moves it. Up on screen is
                // a negative deltaY and moves forward.
                if (deltaX < -PAD_MARGIN) {
                    rotateLeft(delta * deltaXs);
                } else if (deltaX > PAD_MARGIN) {
                    rotateRight(delta * deltaXs);
                }

                Vector3 oldCamPos = cam.position.cpy();

                if (deltaY < -PAD_MARGIN) {
                    moveForward(delta * deltaYs);
                } else if (deltaY > PAD_MARGIN) {
                    moveBackward(delta * deltaYs);
                }

                checkColl(oldCamPos);

                draggingJoystick = true;
                joystickPointer = pointer;
            }
        }
        return false;
    }

    /**
     * Desktop only. Holding the left button shoots, and horizontal mouse motion turns the camera
     * by -4 * dx * delta, so dx 10 at delta 1/60 turns it by about -0.67.
     */
    public void processMouseLook(float delta) {
        if (Gdx.app.getType() == ApplicationType.Android) return;

        if (Gdx.input.isButtonPressed(Buttons.LEFT))
            tryToShoot();

        int dx = Gdx.input.getDeltaX();

        if (dx > 0 || dx < 0) {
            cam.rotate((4.0f * -dx) * delta, 0, 1, 0);
        }
    }

    public void resetPos() {
        cam.position.set(backupPos);
    }
}
