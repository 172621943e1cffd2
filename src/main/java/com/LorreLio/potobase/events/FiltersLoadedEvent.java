package com.LorreLio.potobase.events;

/**
 * Posted when FilterNavigator has loaded the filter bundles.
 */
public class FiltersLoadedEvent {
}
