// Stand-in for Facebook Audience Network's Ad (not served here): an ad that a listener hears about.
package com.facebook.ads;

/**
 * Empty here; the Audience Network interface declares methods such as destroy.
 */
public interface Ad {
}
