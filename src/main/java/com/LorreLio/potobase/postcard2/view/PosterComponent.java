/*
 * Contract for editor parts that take a template state through setState, give it back through
 * getState and can be reset.
 */
package com.LorreLio.potobase.postcard2.view;

import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;

/**
 * A part of the poster editor that shows a state from the template.
 */
public interface PosterComponent {
    void reset();

    void setState(PosterComponentBaseState state);

    PosterComponentBaseState getState();
}
