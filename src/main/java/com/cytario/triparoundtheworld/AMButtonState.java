/*
 * Integer constants for button states: default, pressed, right and wrong, numbered 0 to 3.
 */
package com.cytario.triparoundtheworld;

public class AMButtonState {
	public static final int BSDefault = 0;
	public static final int BSPressed = 1;
	public static final int BSRight = 2;
	public static final int BSWrong = 3;
	

}
