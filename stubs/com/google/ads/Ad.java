package com.google.ads;

/**
 * Stand-in for the old AdMob SDK (com.google.ads, not served by any registry): an ad.
 */
public interface Ad {
}
