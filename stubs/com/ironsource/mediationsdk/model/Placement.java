// Stand-in for the ironSource SDK class Placement: the placement a reward was granted for.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    /**
     * Holds only the name; the SDK's placement also holds the reward.
     */
    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName;
    }
}
