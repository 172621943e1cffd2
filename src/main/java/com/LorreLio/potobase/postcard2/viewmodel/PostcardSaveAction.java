/*
 * Holds the intent action string shared by the poster save's start and its broadcasts.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

/**
 * The action that the poster save is started and broadcast under.
 */
public class PostcardSaveAction {
    public static final String ACTION = "com.LorreLio.potobase.save.poster";
}
