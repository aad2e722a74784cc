/*
 * Stand-in for the ad service's SDK (not rebuilt here): an ad that the listener is told about.
 */
package com.facebook.ads;

public interface Ad {
}
