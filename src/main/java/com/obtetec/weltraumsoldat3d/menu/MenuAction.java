/*
 * Actions that IngameMenu buttons return; MA_UNKNOWN means no button was hit.
 */
package com.obtetec.weltraumsoldat3d.menu;

public enum MenuAction {
	MA_EXIT_MENU,
	MA_UNKNOWN,
	MA_EXIT_GAME,
	MA_RESTART_MAP,
	MA_RESTART_GAME
}
