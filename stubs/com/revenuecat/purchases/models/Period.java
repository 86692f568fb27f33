// Stand-in for RevenueCat's com.revenuecat.purchases.models.Period: a length of time such as a
// billing period or a free trial, read from an ISO 8601 text ("P3D", "P1M", ...).
package com.revenuecat.purchases.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Period {
    public enum Unit { DAY, WEEK, MONTH, YEAR }

    private static final Pattern ISO = Pattern.compile("P(\\d+)([DWMY])");

    private final int value;
    private final Unit unit;

    Period(int value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    /** Null for an empty or unreadable text. */
    static Period parse(String iso) {
        Matcher m = ISO.matcher(iso);
        if (!m.matches()) {
            return null;
        }
        Unit unit;
        switch (m.group(2)) {
            case "D": unit = Unit.DAY; break;
            case "W": unit = Unit.WEEK; break;
            case "M": unit = Unit.MONTH; break;
            default: unit = Unit.YEAR; break;
        }
        return new Period(Integer.parseInt(m.group(1)), unit);
    }

    public int getValue() {
        return value;
    }

    public Unit getUnit() {
        return unit;
    }
}
