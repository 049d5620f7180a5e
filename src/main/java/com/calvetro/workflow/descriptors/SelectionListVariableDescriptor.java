package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among labelled options. The job holds the label; the command line gets the option's
 * value.
 */
public class SelectionListVariableDescriptor extends VariableDescriptor {

    protected List<String> labels = new ArrayList<>();
    protected List<String> values = new ArrayList<>();

    public void addOptionValue(String labelAndValue) {
        addOptionValue(labelAndValue, labelAndValue, "");
    }

    public void addOptionValue(String label, String value, String help) {
        labels.add(label);
        values.add(value);
    }

    public void setDefaultIndexValue(int index) {
        setDefaultValue(labels.get(index));
    }

    /** The option value of a label; a text that is no label is its own value. */
    public String getOptionValue(String label) {
        int index = labels.indexOf(label);
        return index < 0 ? label : values.get(index);
    }
}
