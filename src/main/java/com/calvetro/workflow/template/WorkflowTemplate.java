/*
 * Holds a workflow's plan as plain strings and builds the real Workflow from it on demand. Task
 * ids map to catalog job ids. createWorkflow creates every job first, builds the Workflow around
 * the starter and adds the other jobs. It then applies custom values and finally mappings, so both
 * can find any task by id.
 */
package com.calvetro.workflow.template;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.manager.JobsCatalog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan of a workflow: tasks named by id, each a catalog job, the mappings between their
 * variables and custom option values. createWorkflow turns it into a Workflow.
 */
public class WorkflowTemplate {

    protected WorkflowMetadata metadata = new WorkflowMetadata();
    protected String starterTaskId;
    /** Task id to job id, in the order added. */
    protected Map<String, String> tasks = new LinkedHashMap<>();
    protected List<String[]> mappings = new ArrayList<>();
    protected List<String[]> customValues = new ArrayList<>();

    public WorkflowTemplate(String starterJobId) {
        this.starterTaskId = starterJobId;
        // The starter is both task id and job id. As the first key, its job is created first.
        tasks.put(starterJobId, starterJobId);
    }

    public WorkflowMetadata getMetadata() {
        return metadata;
    }

    public String getStarterTaskId() {
        return starterTaskId;
    }

    public void addTask(String jobId) {
        addTask(jobId, jobId);
    }

    public void addTask(String jobId, String taskId) {
        // Reusing a task id replaces its job id but keeps its place in the order.
        tasks.put(taskId, jobId);
    }

    public void addMapping(String fromTask, String fromVar, String toTask, String toVar) {
        mappings.add(new String[]{fromTask, fromVar, toTask, toVar});
    }

    public void setCustomVariableValueByCMDSwitch(String taskId, String cmdSwitch, String value) {
        customValues.add(new String[]{taskId, cmdSwitch, value});
    }

    /** Creates each task's job from the catalog, then sets the custom values and the mappings. */
    public Workflow createWorkflow(JobsCatalog catalog) throws ReflectiveOperationException {
        Map<String, WorkflowJob> jobs = new LinkedHashMap<>();
        for (Map.Entry<String, String> task : tasks.entrySet()) {
            WorkflowJob job = catalog.createJobInstanceById(task.getValue());
            // The task id becomes the job's id, so the same catalog job can appear under several
            // task ids.
            job.setJobId(task.getKey());
            jobs.put(task.getKey(), job);
        }
        // The starter's job must be a WorkflowStartupJob, or this cast throws a
        // ClassCastException.
        Workflow workflow = new Workflow((WorkflowStartupJob) jobs.get(starterTaskId));
        workflow.getMetadata().addTag(metadata.getTags());
        for (Map.Entry<String, WorkflowJob> job : jobs.entrySet()) {
            if (!job.getKey().equals(starterTaskId)) {
                workflow.addJob(job.getValue());
            }
        }
        for (String[] custom : customValues) {
            // An unknown task id yields null here and a NullPointerException.
            jobs.get(custom[0]).setValueByCMDSwitch(custom[1], custom[2]);
        }
        for (String[] mapping : mappings) {
            // Mappings with a null task are skipped. Mappings are added last, after every job and
            // custom value is in place.
            if (mapping[0] != null && mapping[2] != null) {
                workflow.addMapping(jobs.get(mapping[0]), mapping[1], jobs.get(mapping[2]), mapping[3]);
            }
        }
        return workflow;
    }
}
