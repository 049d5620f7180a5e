/*
 * Adds minimum and maximum bounds, boxed so each stays null until set.
 */
package com.calvetro.workflow.descriptors;

public class IntVariableDescriptor extends VariableDescriptor {

    protected Integer minValue;
    protected Integer maxValue;

    public void setMaxValue(int maxValue) { this.maxValue = maxValue; }
    public void setMinValue(int minValue) { this.minValue = minValue; }
}
