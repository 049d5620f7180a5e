/*
 * Wraps samtools index as a workflow job with one required multi-file input, one required
 * multi-file output and an index-type choice. generateCommand emits a bash step that runs for each
 * input file. That step records an output path in the output array, symlinks the input to that
 * path and indexes the link. The index file therefore appears next to the link in the output
 * folder, not next to the original file. The descriptor methods register variables on jobDesc
 * under the name constants, and generateCommand looks them up by the same constants, so the two
 * must stay in step.
 */
package com.calvetro.shared.jobs.postprocessing.samtools;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsIndexJob extends ISWFJob
{
	public static final String JOB_ID = "samtools_index";
	public static final String JOB_NAME = "Samtools : Index";

	public static final String INPUT_BAM_FILES = "INPUT_FILES";
	public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";

	public SAMToolsIndexJob()
	{
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("This tool creates a \".bai\" or a \".csi\" Index file from a bam file.");
	}

	@Override
	protected void createInputs()
	{
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_BAM_FILES, VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Aligned Reads Files");
		varReadInputFile.setHelpMsg("Input [Bam|SAM|CRAM] Files to sort.");
		jobDesc.addVariable(varReadInputFile);
	}

	@Override
	protected void createOutputs()
	{
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files, VariableRole.Output);
		bamOutputFile.isRequired = true;
		bamOutputFile.setVariableName("Bam Files");
		bamOutputFile.setHelpMsg("Bam Files");
		jobDesc.addVariable(bamOutputFile);
	}

	@Override
	protected void createOptions()
	{
		SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionVar.setVariableName("Index Type");
		optionVar.setHelpMsg("Index Type to create.");
		// The second argument is the flag written to the command line: -b asks samtools for a .bai
		// index and -c for a .csi index.
		optionVar.addOptionValue("BAI", "-b", "BAI Index");
		optionVar.addOptionValue("CSI", "-c", "CSI Index");
		optionVar.setCommandParamater(" ");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules()
	{
	}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		String cmdPrefix = "samtools index ";

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		// If ${inputFileBaseName} is sample1, the link and indexed path is
		// ${outputFolder}/sample1.bam, because _ext is fixed to bam here.
		builder.append(st("_ext=\"bam\""));
		// Each input is symlinked into the output folder and indexed there
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.${_ext}")),
				st("ln -s ${_inputFile} " + outputBamFilesVar.$("${_i}")) + cmdPrefix + getOptionParamatersStrAs$() + outputBamFilesVar.$("${_i}"),
				"samtools index"));
	}

}
