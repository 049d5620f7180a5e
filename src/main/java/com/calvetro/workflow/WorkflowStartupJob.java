package com.calvetro.workflow;

/** The first job of a workflow: it holds the workflow's input files and hands them on. */
public class WorkflowStartupJob extends ISWFJob {

    public WorkflowStartupJob(String jobId, String jobName) {
        super(jobId, jobName);
    }
}
