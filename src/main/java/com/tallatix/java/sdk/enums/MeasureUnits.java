/*
 * Two unit systems as fixed instances, each carrying a lowercase label, "us" or "metric", that
 * getMeasureUnitString returns.
 */
package com.tallatix.java.sdk.enums;

public class MeasureUnits {
    public static final MeasureUnits US     = new MeasureUnits("us");
    public static final MeasureUnits METRIC = new MeasureUnits("metric");

    private final String unitString;

    private MeasureUnits(String unitString) {
        this.unitString = unitString;
    }

    public String getMeasureUnitString() {
        return unitString;
    }
}
