package com.LorreLio.potobase.event;

/**
 * Tells AdProgressActivity that AdProgressActivity.getProgress() has a new value.
 */
public class ProgressEvent {
}
