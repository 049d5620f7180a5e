/*
 * Keeps job entries keyed by job id and builds a job instance by reflection from the class name
 * stored in an entry.
 */
package com.calvetro.workflow.manager;

import com.calvetro.workflow.WorkflowJob;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The registered jobs, by job id, each with the class that implements it. */
public class JobsCatalog {

    /**
     * Insertion order is kept, so getJobIds lists ids in the order they were added.
     */
    protected Map<String, JobCatalogItem> items = new LinkedHashMap<>();

    public class JobCategory {
        protected String name;

        public JobCategory(String name) {
            this.name = name;
        }
    }

    public class JobCatalogItem {
        protected String displayName, jobId, jobClassName;
        protected JobCategory category;

        public JobCatalogItem(String displayName, String jobId, String jobClassName, JobCategory category) {
            this.displayName = displayName;
            this.jobId = jobId;
            this.jobClassName = jobClassName;
            this.category = category;
        }
    }

    public void addJobsItem(JobCatalogItem item) {
        // A second item with the same job id replaces the first, keeping its original position.
        items.put(item.jobId, item);
    }

    public Set<String> getJobIds() {
        return items.keySet();
    }

    /** A new instance of the job registered under jobId; an unknown id throws. */
    public WorkflowJob createJobInstanceById(String jobId) throws ReflectiveOperationException {
        JobCatalogItem item = items.get(jobId);
        if (item == null) {
            throw new IllegalArgumentException("No job is registered under the id " + jobId);
        }
        // The named class needs a no-argument constructor and must be a WorkflowJob; otherwise a
        // reflective exception or a ClassCastException is thrown.
        return (WorkflowJob) Class.forName(item.jobClassName).getDeclaredConstructor().newInstance();
    }
}
