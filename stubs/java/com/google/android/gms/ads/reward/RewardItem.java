/*
 * Stand-in for Google Mobile Ads' reward of a rewarded video (the ad service is not rebuilt).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
