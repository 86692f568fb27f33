// Stand-in for the AWS SDK's Region: a region a service client is pointed at.
package com.amazonaws.regions;

public class Region {

    private final Regions region;

    private Region(Regions region) {
        this.region = region;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }
}
