/* Stand-in for the MenuDrawer fork's Position (not the real library): the app has a right-hand menu only. */
package net.simonvt.menudrawer;

public enum Position {
	RIGHT
}
