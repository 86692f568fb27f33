/*
 * Carries one purchase as an item of the Purchases table. Every field is filled through a setter,
 * and this class reads none of them back.
 */
package com.midavia.weatherapps;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.Date;

/**
 * A purchase's record in DynamoDB, keyed by the store's purchase token. The timestamp is in
 * seconds.
 */
@DynamoDBTable(tableName = "Purchases")
public class DDBPurchase {

    /**
     * The token is the hash key, so two purchases that carry the same token address a single item.
     */
    @DynamoDBHashKey(attributeName = "token")
    private String token;
    private String userId;
    private String adIdType;
    private String country;
    private Date date;
    /**
     * Seconds, not milliseconds: a clock reading of 5,000 ms is stored as 5.
     */
    private long timestamp;
    private String appKey;
    private String orderId;
    private String payload;
    private String productId;
    private String store;
    private boolean isRestore;

    /**
     * Set this before any save, because DynamoDB rejects an item that lacks its hash key.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAdIdType(String adIdType) {
        this.adIdType = adIdType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setIsRestore(boolean isRestore) {
        this.isRestore = isRestore;
    }
}
