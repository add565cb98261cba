package com.obtetec.weltraumsoldat3d.rendering.map;

/**
 * Which of a block's four wall faces are emitted.
 */
public final class VisibleFaces {
    public boolean left, right, back, front;

    /**
     * Writes all four flags, so a side left set by an earlier use is cleared.
     */
    public void onlySide(RoomMesh.BlockSide side) {
        left = side == RoomMesh.BlockSide.LEFT;
        right = side == RoomMesh.BlockSide.RIGHT;
        back = side == RoomMesh.BlockSide.BACK;
        front = side == RoomMesh.BlockSide.FRONT;
    }
}
