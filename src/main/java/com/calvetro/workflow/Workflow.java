package com.calvetro.workflow;

import com.calvetro.workflow.executer.BashHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs run in the order added, starting with the startup job; a mapping gives a job's input the
 * output of an earlier job when the script runs.
 */
public class Workflow {

    protected WorkflowMetadata metadata = new WorkflowMetadata();
    protected WorkflowStartupJob startupJob;
    protected List<WorkflowJob> jobs = new ArrayList<>();

    public Workflow(WorkflowStartupJob startupJob) {
        this.startupJob = startupJob;
        addJob(startupJob);
    }

    public WorkflowMetadata getMetadata() {
        return metadata;
    }

    public WorkflowStartupJob getStartupJob() {
        return startupJob;
    }

    /** The first job whose descriptor id is jobType, or null. */
    public WorkflowJob getJobByType(String jobType) {
        for (WorkflowJob job : jobs) {
            if (job.getJobDescID().equals(jobType)) {
                return job;
            }
        }
        return null;
    }

    /** The job whose id in the workflow is jobId, or null. */
    public WorkflowJob getJobById(String jobId) {
        for (WorkflowJob job : jobs) {
            if (job.getJobID().equals(jobId)) {
                return job;
            }
        }
        return null;
    }

    public void addJob(WorkflowJob job) {
        jobs.add(job);
        job.setParent(this);
    }

    public void addMapping(WorkflowJob from, String fromVar, WorkflowJob to, String toVar) {
        to.addVariableMap(toVar, from.getVariable(fromVar));
    }

    /** The folder under which every job writes its own output folder. */
    public void setOutputFolder(String folder) {
        for (WorkflowJob job : jobs) {
            job.setValue(WorkflowJob.INPUT_OUTPUT_FOLDER, folder);
        }
    }

    /** The script of all jobs in order, or null when a job is invalid. */
    public String getCommand() {
        StringBuilder command = new StringBuilder(BashHelper.getPreamble());
        for (WorkflowJob job : jobs) {
            String jobCommand = job.getJobCommand();
            if (jobCommand == null) {
                return null;
            }
            command.append(jobCommand).append("\ncd \"${_hlp_wd}\"\n");
        }
        return command.toString();
    }

    public List<String> getValidationErrors() {
        List<String> errors = new ArrayList<>();
        for (WorkflowJob job : jobs) {
            errors.addAll(job.getValidationErrors());
        }
        return errors;
    }
}
