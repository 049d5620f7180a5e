package com.calvetro.workflow;

import com.calvetro.workflow.descriptors.JobDescriptor;

/**
 * A job built in steps: its inputs, options and outputs are described, the variables made, and
 * then the rules between them created.
 */
public class ISWFJob extends WorkflowJob {

    public ISWFJob(String jobId, String jobName) {
        this.jobName = jobName;
        this.jobDesc = new JobDescriptor(jobId);
        createInputs();
        createOptions();
        createOutputs();
        if (jobDesc.getVariableDescById(JOB_OUTPUT_FOLDER) == null) {
            jobDesc.addVariable(createJobOutputFolderVar());
        }
        initJobFromDesc(jobDesc);
        createRules();
    }

    protected void createInputs() {
    }

    protected void createOptions() {
    }

    protected void createOutputs() {
    }

    protected void createRules() {
    }
}
