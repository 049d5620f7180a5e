package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

/**
 * Ties a target variable to the value of a source variable. The rule is applied when it is made
 * and each time the source changes: Enable enables the target only while the condition holds and
 * the source is enabled, SetToRequired makes it required, and SetValueTo gives it newValue.
 */
public class VariablesRule {

    public enum Condition {True, False, EqualTo}

    public enum Action {Enable, SetToRequired, SetValueTo}

    protected JobVariable source;
    protected JobVariable target;
    protected Condition condition;
    protected Action action;
    protected String value;
    protected String newValue;

    public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, boolean apply) {
        this(source, target, condition, action, null, null, apply);
    }

    public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value) {
        this(source, target, condition, action, value, null, true);
    }

    public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value, boolean apply) {
        this(source, target, condition, action, value, null, apply);
    }

    public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value, String newValue, boolean apply) {
        this.source = source;
        this.target = target;
        this.condition = condition;
        this.action = action;
        this.value = value;
        this.newValue = newValue;
        source.addRule(this);
        apply();
    }

    /** EqualTo holds when one line of the source value (one choice of a list) equals the value. */
    public boolean holds() {
        String current = source.getValue().trim();
        switch (condition) {
            case True: return "true".equals(current);
            case False: return !"true".equals(current);
            default: return JobVariable.getLines(current).contains(value);
        }
    }

    public void apply() {
        boolean holds = holds();
        switch (action) {
            case Enable:
                target.setEnabled(holds && source.isEnabled());
                break;
            case SetToRequired:
                target.setRequired(holds || target.getDescriptor().isRequired);
                break;
            default:
                if (holds && !newValue.equals(target.getValue())) {
                    target.getJob().setValue(target.getKey(), newValue);
                }
        }
    }
}
