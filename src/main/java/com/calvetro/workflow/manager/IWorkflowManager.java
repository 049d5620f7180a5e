/*
 * Gives access to the catalog of registered jobs.
 */
package com.calvetro.workflow.manager;

public interface IWorkflowManager {
    JobsCatalog getJobsCatalog();
}
