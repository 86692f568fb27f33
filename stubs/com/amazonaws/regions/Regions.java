// Stand-in for the AWS SDK's Regions: the AWS regions the app names.
package com.amazonaws.regions;

public enum Regions {
    US_WEST_2
}
