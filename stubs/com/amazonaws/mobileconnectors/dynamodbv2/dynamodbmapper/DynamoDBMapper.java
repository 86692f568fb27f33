// Stand-in for the AWS SDK's DynamoDBMapper. No DynamoDB server is reached: records are kept in a
// process-wide in-memory store, by the table of their @DynamoDBTable and the value of their
// @DynamoDBHashKey. A loaded record is the saved object itself.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DynamoDBMapper {

    private static final Map<String, Map<Object, Object>> tables = new HashMap<>();

    private final AmazonDynamoDBClient client;

    public DynamoDBMapper(AmazonDynamoDBClient client) {
        this.client = client;
    }

    /**
     * Stores the record, replacing the one with the same hash key.
     */
    public void save(Object record) {
        Object hashKey = hashKey(record);
        synchronized (tables) {
            tables.computeIfAbsent(tableName(record.getClass()), name -> new HashMap<>()).put(hashKey, record);
        }
    }

    /**
     * The record of this class saved with this hash key, or null.
     */
    public <T> T load(Class<T> recordClass, Object hashKey) {
        synchronized (tables) {
            Map<Object, Object> table = tables.get(tableName(recordClass));
            return table == null ? null : recordClass.cast(table.get(hashKey));
        }
    }

    private static String tableName(Class<?> recordClass) {
        DynamoDBTable table = recordClass.getAnnotation(DynamoDBTable.class);
        if (table == null) {
            throw new IllegalArgumentException(recordClass.getName() + " has no @DynamoDBTable");
        }
        return table.tableName();
    }

    private static Object hashKey(Object record) {
        try {
            for (Method method : record.getClass().getMethods()) {
                if (method.isAnnotationPresent(DynamoDBHashKey.class)) {
                    return method.invoke(record);
                }
            }
            for (Field field : record.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(DynamoDBHashKey.class)) {
                    field.setAccessible(true);
                    return field.get(record);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot read the hash key of " + record.getClass().getName(), e);
        }
        throw new IllegalArgumentException(record.getClass().getName() + " has no @DynamoDBHashKey");
    }
}
