/*
 * Pairs a numeric traffic amount with a separate unit string; the fields are public, so they can
 * also be set directly.
 */
package com.fennotia.wifispeed.entity;

public class FlowsTotalEntity {
    public double flows;
    public String flowsUnit;

    public double getFlows() {
        return flows;
    }

    public void setFlows(double flows) {
        this.flows = flows;
    }

    public String getFlowsUnit() {
        return flowsUnit;
    }

    public void setFlowsUnit(String flowsUnit) {
        this.flowsUnit = flowsUnit;
    }
}
