/*
 * Sets up the opening step of a FASTQ preprocessing workflow with the same inputs as the mapping
 * starter: required FASTQ files, library names, and an output file list bound to the inputs. The
 * pairing flag passed at construction feeds the input's accepted format. isValid extends the base
 * checks by requiring equal numbers of files and library names.
 */
package com.calvetro.shared.jobs;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FileListVariable;

public class PreprocessingPipelineStarter extends WorkflowStartupJob{
	
	protected boolean forPairEnd = true;
	public static String JOB_ID = "Preprocessing_Workflow_Options";
	public static final String JOB_NAME = "Pipeline Configuration";
	
	public PreprocessingPipelineStarter() {
		// The default constructor treats the FASTQ input as paired-end.
		this(true);
	}
	public PreprocessingPipelineStarter(boolean forPairEnd) {
		super(JOB_ID, JOB_NAME);
		this.forPairEnd = forPairEnd;
		jobDesc.setDesc("Review and setup Configuration for Preprocessing Fastq Analysis.");
	}

	@Override
	protected void createRules() {
		super.createRules();
	
		// The output list is mapped onto the input file variable, so downstream steps receive the
		// same files.
		addVariableMap("OUTPUT_FILES", getVariable("INPUT_FILES"));
		
	}

	@Override
	protected void createInputs() {
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(
				"INPUT_FILES", VariableType.FileList, VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		// forPairEnd is passed here, while the output descriptor below always passes false and
		// true.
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
		// The base class's inputs are created after the three descriptors above are registered.
		super.createInputs();

	}

	
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		// Both checks always run because &= evaluates its right side regardless.
		valid &= validateEqualNumberOfFiles("INPUT_FILES", "INPUT_LIBRARY_NAMES");
		return valid;
	}
	
	/**
	 * The cast fails if INPUT_FILES is not a FileListVariable.
	 */
	public void setForPE(boolean b) {
		FileListVariable varFiles = ((FileListVariable)getVariable("INPUT_FILES"));
		varFiles.setIsPairedFiles(b);
	}

}
