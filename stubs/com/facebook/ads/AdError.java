/*
 * Stand-in for the ad service's SDK (not rebuilt here): the error of an ad that did not load.
 */
package com.facebook.ads;

public class AdError {
}
