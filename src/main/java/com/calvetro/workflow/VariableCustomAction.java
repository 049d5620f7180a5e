package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

/** An action offered beside a variable, such as a button, that calls back with the variable. */
public class VariableCustomAction {

    public static final String Button = "Button";

    public interface CustomActionCallback {
        void call(JobVariable var);
    }

    protected String label;
    protected String type;
    protected CustomActionCallback callback;

    public VariableCustomAction(String label, String type, CustomActionCallback callback) {
        this.label = label;
        this.type = type;
        this.callback = callback;
    }
}
