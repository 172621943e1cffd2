package com.LorreLio.potobase.home.data;

/**
 * Posted when HomeDataLoader holds new home data.
 */
public class HomeUpdateEvent {
}
