/*
 * Configures the opening step of a mapping workflow. It declares a required FASTQ file-list input,
 * a list of library names and a file-list output, and routes the output to the input files.
 * Validation adds a check that file and name counts match. The constructor's paired-end flag
 * shapes the input's accepted format, while setForPE changes pairing on the live variable later.
 */
package com.calvetro.shared.jobs;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FileListVariable;

public class MappingPipelineStarter extends WorkflowStartupJob{
	
	protected boolean forPairEnd = true;
	public static String JOB_ID = "MAPPING_Workflow_Options";
	public static final String JOB_NAME = "Pipeline Configuration";
	 
	public MappingPipelineStarter() {
		// With no argument, the input is assumed to be paired-end.
		this(true);
	}
	public MappingPipelineStarter(boolean forPairEnd) {
		super(JOB_ID, JOB_NAME);
		this.forPairEnd = forPairEnd;
		jobDesc.setDesc("Review and setup Configuration for Mapping Analysis.");
	}

	@Override
	protected void createRules() {
		super.createRules();
		// OUTPUT_FILES is bound to the INPUT_FILES variable, so the step passes its input files on
		// unchanged.
		addVariableMap("OUTPUT_FILES", getVariable("INPUT_FILES"));
	}

	@Override
	protected void createInputs() {
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(
				"INPUT_FILES", VariableType.FileList, VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", forPairEnd, false);
		jobDesc.addVariable(varFastaQ);
		
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor(
				"INPUT_LIBRARY_NAMES", VariableType.Strings, VariableRole.Input);
		varOption.setVariableName("Libray names - output files");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		

		VariableDescriptor outputListOfAllInputFile = VariableDescriptor
				.createDescriptorFor("OUTPUT_FILES", VariableType.FileList,
						VariableRole.Output);
		outputListOfAllInputFile.setVariableName("Input Files");
		outputListOfAllInputFile.addAcceptedFileFormat("FASTQ", false, true);
		jobDesc.addVariable(outputListOfAllInputFile);
		
		super.createInputs();

	}

	
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		// &= does not short-circuit, so the count check runs even when the base checks fail.
		valid &= validateEqualNumberOfFiles("INPUT_FILES", "INPUT_LIBRARY_NAMES");
		return valid;
	}
	
	/**
	 * Changes the existing INPUT_FILES variable rather than forPairEnd, which only matters when
	 * createInputs runs; the cast throws if that variable is not a FileListVariable.
	 */
	public void setForPE(boolean b) {
		FileListVariable varFiles = ((FileListVariable)getVariable("INPUT_FILES"));
		varFiles.setIsPairedFiles(b);
	}
	
	
}
