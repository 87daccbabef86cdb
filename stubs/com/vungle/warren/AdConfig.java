// Stand-in for the Vungle SDK class AdConfig: the play settings of an ad.
package com.vungle.warren;

/**
 * No settings here; the SDK's config has play options such as mute.
 */
public class AdConfig {
}
