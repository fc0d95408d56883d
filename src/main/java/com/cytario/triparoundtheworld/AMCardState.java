/*
 * Integer constants for a flash card's side: none, front or back.
 */
package com.cytario.triparoundtheworld;

public class AMCardState {
	public static final int CSNone = 0;
	public static final int CSFront = 1;
	public static final int CSBack = 2;

}
