// Stand-in for the AWS SDK's @DynamoDBHashKey: marks the getter (or field) of a record's hash key.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DynamoDBHashKey {
    String attributeName() default "";
}
