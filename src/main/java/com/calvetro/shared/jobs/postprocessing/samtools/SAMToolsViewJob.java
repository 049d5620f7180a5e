/*
 * Builds per-file samtools sort commands as a workflow job: each input alignment file is sorted
 * into its own file in the output folder. createOptions registers a compression level, name
 * sorting and an output format. generateCommand finds the format option by its -O switch and uses
 * it to name the outputs. It then emits a step for each input that appends an output path to an
 * array and runs sort into it. The -O switch string in createOptions and the lookup in
 * generateCommand must be kept identical.
 */
package com.calvetro.shared.jobs.postprocessing.samtools;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsViewJob extends ISWFJob
{
	public static final String JOB_ID = "samtools_sort";
	public static final String JOB_NAME = "Samtools : Sort";

	public static final String INPUT_BAM_FILES = "INPUT_FILES";
	public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";

	public SAMToolsViewJob()
	{
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Samtools Sort tool sort alignments by leftmost coordinates, or by read name.");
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
		// This integer option is limited to 0 through 9 by its descriptor, matching the
		// compression levels that samtools accepts for -l.
		IntVariableDescriptor optionVarInt = VariableDescriptor.Int("auto", VariableRole.Option);
		optionVarInt.setVariableName("Compression Level");
		optionVarInt.setHelpMsg("Set the desired compression level for the final output file, ranging from 0 (uncompressed) or 1 (fastest but minimal compression) to 9 (best compression but slowest to write), similarly to gzip(1)'s compression level setting.");
		optionVarInt.setMaxValue(9);
		optionVarInt.setMinValue(0);
		optionVarInt.setCommandParamater("-l");
		jobDesc.addVariable(optionVarInt);

		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Sort by Names");
		optionVar.setHelpMsg("Sort by read names (i.e., the QNAME field) rather than by chromosomal coordinates");
		optionVar.setCommandParamater("-n");
		jobDesc.addVariable(optionVar);

		SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionVarSelectionList.setVariableName("Output Format");
		optionVarSelectionList.setHelpMsg("By default will be the same as the input format.");
		// The second argument is what follows -O on the command line. generateCommand also reads
		// it back as the output extension, so each entry must double as a file suffix.
		optionVarSelectionList.addOptionValue("Bam", "bam", "Bam file fromat");
		optionVarSelectionList.addOptionValue("Sam", "sam", "Sam file fromat");
		optionVarSelectionList.addOptionValue("Cram", "cram", "Cram file fromat");
		optionVarSelectionList.setCommandParamater("-O");
		jobDesc.addVariable(optionVarSelectionList);
	}

	@Override
	protected void createRules()
	{}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		// The trailing space separates the subcommand from the options string appended after it.
		String cmdPrefix = "samtools sort ";

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		// Output names end in the selected Output Format, .bam when none is selected.
		builder.append(st("_ext=\"${" + getVariableByCMDSwitch("-O").getBashVarName() + ":-bam}\""));
		// In the _ext line above, bash ${var:-bam} yields bam when the format variable is unset or
		// empty. For example, base name s1 with Cram selected gives ${outputFolder}/s1.cram as the
		// -o target, and ${_inputFile} comes last as the file to sort.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.${_ext}")), cmdPrefix + getOptionParamatersStrAs$() + " -o"
				+ outputBamFilesVar.$("${_i}") + " ${_inputFile}", "samtools sort"));
	}

}
