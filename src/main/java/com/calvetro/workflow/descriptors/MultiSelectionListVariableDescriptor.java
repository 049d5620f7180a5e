package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.VariableCustomAction;

import java.util.ArrayList;
import java.util.List;

/** A choice of several options, one label per line of the value. */
public class MultiSelectionListVariableDescriptor extends SelectionListVariableDescriptor {

    protected boolean ordered;
    protected List<VariableCustomAction> customActions = new ArrayList<>();

    public void setOrdered(boolean ordered) { this.ordered = ordered; }

    public void addCustomAction(VariableCustomAction action) { customActions.add(action); }
}
