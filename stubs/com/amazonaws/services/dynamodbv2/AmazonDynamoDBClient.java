// Stand-in for the AWS SDK's AmazonDynamoDBClient. No DynamoDB server is reached; DynamoDBMapper
// keeps the records locally.
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonDynamoDBClient {

    private final CognitoCachingCredentialsProvider credentialsProvider;
    private Region region;

    public AmazonDynamoDBClient(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
