package com.calvetro.workflow.variables;

import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;

/**
 * A selection list: the job holds the chosen label (one per line for a multiple choice), bash
 * and the command line get the option values.
 */
public class ListJobVariable extends JobVariable {

    public String getpValueCmdParamValue(String label) {
        return ((SelectionListVariableDescriptor) desc).getOptionValue(label);
    }

    @Override
    protected String getBashValue() {
        StringBuilder values = new StringBuilder();
        for (String label : getLines(value)) {
            values.append(values.length() == 0 ? "" : " ").append(getpValueCmdParamValue(label));
        }
        return values.toString();
    }
}
