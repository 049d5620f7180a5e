/*
 * Wraps samtools mpileup as a workflow job whose reference input, BAM input and option descriptors
 * come from SamtoolsHelper rather than being built inline. generateCommand emits one step for each
 * input BAM. Each step appends a path to the output array and passes that path to mpileup with -o,
 * addressing it by the loop index ${_i}.
 */
package com.calvetro.shared.jobs.postprocessing.samtools;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariableBag;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Declares a reference, BAM inputs, sample groups and mpileup outputs, and writes one pileup per
 * input BAM against the reference.
 */
public class SAMToolsMpileupJob extends ISWFJob
{
	public static final String JOB_ID = "samtools_mpileup";
	public static final String JOB_NAME = "samtools : mpileup";

	public static final String INPUT_SAMPLES_GROUP = "INPUT_SAMPLES_GROUP";
	/**
	 * Uses the shared VariableBag key instead of a local string, unlike the jobs here that use
	 * INPUT_FILES; the lookup in generateCommand depends on this same constant.
	 */
	public static final String INPUT_BAM_FILES = VariableBag.INPUT_BAM_FILES;
	public static final String OUTPUT_MPILEUP_FILES = "OUTPUT_MPILEUP_FILES";

	public SAMToolsMpileupJob()
	{
		super(JOB_ID, JOB_NAME);
	}

	@Override
	protected void createInputs()
	{
		VariableDescriptor varReferenceFasta = SamtoolsHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = SamtoolsHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		// Sample groups are a list of strings, and unlike the helper-built file inputs, this
		// descriptor does not set isRequired here.
		VariableDescriptor varInput = VariableDescriptor.createDescriptorFor(INPUT_SAMPLES_GROUP, VariableType.Strings, VariableRole.Input);
		varInput.setVariableName("Samples groups");
		varInput.setHelpMsg("Samples groups.");
		jobDesc.addVariable(varInput);
	}

	@Override
	protected void createOutputs()
	{
		VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_MPILEUP_FILES, VariableType.Files, VariableRole.Output);
		variantOutputFile.setVariableName("mpileup files");
		variantOutputFile.setHelpMsg("mpileup files");
		jobDesc.addVariable(variantOutputFile);
	}

	@Override
	protected void createOptions()
	{
		SamtoolsHelper.createMpileupOptions(jobDesc);
	}

	@Override
	protected void createRules()
	{
	}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		// The cast relies on createOutputs having declared this variable as Files. With an input
		// whose base name is s1, the recorded output is ${outputFolder}/s1.mpileup, and
		// ${_inputFile} is passed last as the file to pile up.
		FilesVariable outputVar = (FilesVariable) getVariable(OUTPUT_MPILEUP_FILES);
		// The options string already carries the reference as -f.
		builder.append(BashHelper.BatcherParallelSingleton((FilesVariable) getVariable(INPUT_BAM_FILES), st(BashHelper.arrayAdd(outputVar, "${outputFolder}/${inputFileBaseName}.mpileup")),
				SamtoolsHelper.getSamtoolsCmdPrefix() + "mpileup" + getOptionParamatersStrAs$() + "-o " + outputVar.$("${_i}") + " ${_inputFile}", "samtools mpileup"));
	}

}
