// Stand-in for the AWS SDK's AmazonS3Client. No S3 server is reached: a bucket is the local
// directory files/s3/<bucket> of the app, and an object's URL is the file URL of <bucket>/<key>
// there (local files need no signature and do not expire).
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class AmazonS3Client implements AmazonS3 {

    private final File root;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        root = new File(credentialsProvider.getContext().getFilesDir(), "s3");
    }

    @Override
    public URL generatePresignedUrl(String bucketName, String key, Date expiration) {
        try {
            return new File(new File(root, bucketName), key).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
