/*
 * Defines a job with one required Files input for a query FASTA file, labelled with the Blast ID
 * and name constants, that runs nothing and produces no command text.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class PreProcessingTempJob extends WorkflowJob {

	public static final String BLAST_JOB_ID = "PipelineBlastJob";
	public static final String BLAST_JOB_NAME = "Blast";

	/* file variables */
	private static final String INPUT_QUERY_FILE = "INPUT_QUERY_FILE";/*
														 * Input fasta file
														 * containing query
														 * sequences
														 */

	public PreProcessingTempJob() {
		jobName = BLAST_JOB_NAME;
		jobDesc = new JobDescriptor(BLAST_JOB_ID);

		/* input FASTA file descriptor */

		VariableDescriptor var = null;
		var = VariableDescriptor.createDescriptorFor(INPUT_QUERY_FILE, VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Input);
		var.isRequired = true;
		var.setVariableName("Input query fasta file");
		jobDesc.addVariable(var);

		initJobFromDesc(jobDesc);
	}

	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
	}

	public boolean runJob() {
		return false;
	}

	/**
	 * Returns null if validation fails. Otherwise it appends "/" plus jobName to
	 * INPUT_OUTPUT_FOLDER and returns an empty command, so /results becomes /results/Blast. Each
	 * further call appends again, giving /results/Blast/Blast.
	 */
	public String getJobCommand() {

		autoConnentData();

		if (!isValid())
			return null;

		String workflowResultFolder = getValue("INPUT_OUTPUT_FOLDER");
		setValue("INPUT_OUTPUT_FOLDER", workflowResultFolder + "/" + jobName);

		return "";
	}

}
