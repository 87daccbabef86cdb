// Stand-in for the MoPub SDK class MoPubReward: the reward of a completed rewarded video.
package com.mopub.common;

/**
 * Empty here; the SDK's reward has a label and an amount.
 */
public class MoPubReward {
}
