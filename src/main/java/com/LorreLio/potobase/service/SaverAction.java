/*
 * Holds the collage save's action, which SaverService renders as a grid of cells.
 */
package com.LorreLio.potobase.service;

/**
 * The action that the collage save is started and broadcast under.
 */
public class SaverAction {
    public static final String ACTION = "com.LorreLio.potobase.save.collage";
}
