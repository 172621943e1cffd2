/*
 * Carries a success flag, fixed at construction, that subscribers read through isSuccess.
 */
package com.LorreLio.potobase.home.data;

/**
 * Posted when a home request ends, telling whether it succeeded.
 */
public class LoadingFinishEvent {
    private final boolean success;

    public LoadingFinishEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
