// Stand-in for the AWS SDK's AmazonS3 interface: the S3 calls the app makes.
package com.amazonaws.services.s3;

import java.net.URL;
import java.util.Date;

public interface AmazonS3 {
    URL generatePresignedUrl(String bucketName, String key, Date expiration);
}
