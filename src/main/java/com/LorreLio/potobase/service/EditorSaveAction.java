/*
 * Holds the editor save's action, which SaverService renders through its fallback branch.
 */
package com.LorreLio.potobase.service;

/**
 * The action that the editor save is started and broadcast under.
 */
public class EditorSaveAction {
    public static final String ACTION = "com.LorreLio.potobase.save.editor";
}
