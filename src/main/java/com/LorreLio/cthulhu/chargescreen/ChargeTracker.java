/*
 * Keeps the first and latest charge fractions, with their times, since the last reset, and
 * estimates a full charge from them. One shared instance is used, and every access locks on it, so
 * a reader never sees a half-written pair.
 */
package com.LorreLio.cthulhu.chargescreen;

/**
 * Charge samples since the last reset, and the time a full charge takes at the rate seen between
 * the first and the last of them.
 */
public class ChargeTracker {
    private static final ChargeTracker INSTANCE = new ChargeTracker();

    private long firstTime;
    private float firstFraction;
    private long lastTime;
    private float lastFraction;
    private boolean sampled;

    public static ChargeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        // Only the flag is cleared. The next update overwrites the first sample, so old and new
        // values never mix.
        sampled = false;
    }

    public synchronized void update(long millis, float fraction) {
        if (!sampled) {
            sampled = true;
            firstTime = millis;
            firstFraction = fraction;
        }
        lastTime = millis;
        lastFraction = fraction;
    }

    /**
     * Milliseconds from empty to full, or 0 while the samples show no rise.
     */
    public static long getChargeDuration() {
        synchronized (INSTANCE) {
            float charged = INSTANCE.lastFraction - INSTANCE.firstFraction;
            long elapsed = INSTANCE.lastTime - INSTANCE.firstTime;
            if (!INSTANCE.sampled || charged <= 0 || elapsed <= 0) {
                return 0;
            }
            // A rise of 0.2 over 1,200,000 ms gives 6,000,000 ms for a charge from 0 to 1.
            return (long) (elapsed / charged);
        }
    }
}
