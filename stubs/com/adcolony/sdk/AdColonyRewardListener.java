// Stand-in for the AdColony SDK interface AdColonyRewardListener: told when a reward is granted.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
