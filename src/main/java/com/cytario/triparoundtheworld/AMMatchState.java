/*
 * Integer constants for match phases: play, pressed and finish, numbered 0 to 2.
 */
package com.cytario.triparoundtheworld;

public class AMMatchState {
	public static final int MSPlay = 0;
	public static final int MSPressed = 1;
	public static final int MSFinish = 2;

}
