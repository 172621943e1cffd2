package com.LorreLio.potobase.postcard2.model;

/**
 * The state of one part of a poster, as its template describes it.
 */
public class PosterComponentBaseState {
}
