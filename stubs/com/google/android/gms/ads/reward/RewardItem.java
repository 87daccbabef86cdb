// Stand-in for the AdMob SDK interface RewardItem: the reward granted by a rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
