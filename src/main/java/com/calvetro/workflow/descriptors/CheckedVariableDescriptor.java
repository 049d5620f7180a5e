/*
 * Stores a checked variable's boolean default as the text "true" or "false".
 */
package com.calvetro.workflow.descriptors;

public class CheckedVariableDescriptor extends VariableDescriptor {

    public void setDefaultValue(boolean value) {
        setDefaultValue(String.valueOf(value));
    }
}
