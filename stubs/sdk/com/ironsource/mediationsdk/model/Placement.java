package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the IronSource SDK's placement (com.ironsource.mediationsdk.model.Placement), which
 * the game does not link here: the placement a rewarded video was shown for and its reward.
 */
public class Placement {
    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
