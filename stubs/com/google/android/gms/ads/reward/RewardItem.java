/*
 * Stand-in for the AdMob reward of a rewarded video. The stand-in ad never pays one.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
