package com.calvetro.workflow.configuration;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Feeds a workflow the values its user chose. Setting the workflow runs onSettingWorkflow;
 * feedWorkflow validates and then writes the values into the workflow's jobs.
 */
public class SimpleWorkflowConfiguration {

    protected IWorkflowManager workflowManager;
    protected Workflow pipeline;

    public SimpleWorkflowConfiguration(IWorkflowManager workflowManager) {
        this.workflowManager = workflowManager;
    }

    public void setWorkflow(Workflow workflow) {
        this.pipeline = workflow;
        onSettingWorkflow();
    }

    public Workflow getWorkflow() {
        return pipeline;
    }

    protected void onSettingWorkflow() {
    }

    public IValidationResult validate() {
        if (pipeline == null) {
            return new ValidationResult(4, -1, "No workflow is set.");
        }
        return ValidationResult.OK;
    }

    public IValidationResult feedWorkflow() {
        return validate();
    }
}
