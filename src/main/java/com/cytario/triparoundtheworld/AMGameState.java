/*
 * Integer constants for game phases: initial, play and finish.
 */
package com.cytario.triparoundtheworld;

public class AMGameState {
    public static final int Initial = 0;
    public static final int Play = 1;
    public static final int Finish = 2;
}
