/*
 * Wraps samtools merge as a workflow job that combines all input alignment files into a single
 * output file. generateCommand first assigns the sample name and the output path in bash. It then
 * builds one argument string from every input in a non-parallel loop and runs a single merge over
 * that string. The order matters: the accumulator is cleared before the loop and read only after
 * it, and the output path is assigned before the merge command that names it.
 */
package com.calvetro.shared.jobs.postprocessing.samtools;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsMergeJob extends ISWFJob
{
	public static final String JOB_ID = "samtools_merge";
	public static final String JOB_NAME = "Samtools : Merge";

	public static final String INPUT_BAM_FILES = "INPUT_FILES";
	public static final String INPUT_SAMPLE_NAME = "INPUT_SAMPLE_NAME";
	public static final String OUTPUT_BAM_FILE = "OUTPUT_BAM_FILE";


	public SAMToolsMergeJob()
	{
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Merge multiple sorted alignment files, producing a single sorted output file that contains all the input records and maintains the existing sort order.");
	}

	@Override
	protected void createInputs()
	{
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_BAM_FILES, VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Alignment Files");
		varReadInputFile.setHelpMsg("Input Bam Files to merge.");
		jobDesc.addVariable(varReadInputFile);

		// The sample name doubles as the base name of the output file, so it is flagged as a file
		// name and defaults to merged.
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_SAMPLE_NAME, VariableType.String, VariableRole.Input);
		inputVar.setVariableName("Output Merged File Name");
		inputVar.setIsFileName(true);
		inputVar.isRequired = true;
		inputVar.setDefaultValue("merged");
		jobDesc.addVariable(inputVar);
	}

	@Override
	protected void createOutputs()
	{
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILE, VariableType.File, VariableRole.Output);
		bamOutputFile.isRequired = true;
		bamOutputFile.setVariableName("Merged Bam File");
		bamOutputFile.setHelpMsg("Merged Bam File");
		jobDesc.addVariable(bamOutputFile);
	}

	@Override
	protected void createOptions()
	{
		// Each option is registered under the id auto. What reaches the command line is the value
		// given to setCommandParamater, here the samtools merge flag -1.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Use zlib compression level 1 to compress the output.");
		optionVar.setHelpMsg("Use zlib compression level 1 to compress the output.");
		optionVar.setCommandParamater("-1");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Force to overwrite the output file if present.");
		optionVar.setHelpMsg("Force to overwrite the output file if present.");
		optionVar.setCommandParamater("-f");
		jobDesc.addVariable(optionVar);

		// Unlike the checkbox options around it, this option is of File type, so a chosen path has
		// to follow -h to supply the replacement header lines.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.File, VariableRole.Option);
		optionVar.setVariableName("Optional Sam file to copy the header from.");
		optionVar.setHelpMsg(" Use the lines of the file as @ headers to be copied to out.bam, replacing any header lines that would otherwise be copied from the first input bam file.");
		optionVar.setCommandParamater("-h");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("The input alignments are sorted by read names rather than by chromosomal coordinates");
		optionVar.setHelpMsg("The input alignments are sorted by read names rather than by chromosomal coordinates");
		optionVar.setCommandParamater("-n");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Attach an RG tag to each alignment. The tag value is inferred from file names.");
		optionVar.setHelpMsg("Attach an RG tag to each alignment. The tag value is inferred from file names.");
		optionVar.setCommandParamater("-r");
		jobDesc.addVariable(optionVar);

	}

	@Override
	protected void createRules()
	{
	}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		// The trailing space separates the subcommand from the options string that is appended
		// right after it.
		String cmdPrefix = "samtools merge ";

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		// The output is a single FileVariable rather than a FilesVariable because the job produces
		// one merged file, whatever the number of inputs.
		FileVariable outputBamFilesVar = (FileVariable) getVariable(OUTPUT_BAM_FILE);

		builder.append(st("_ext=\"bam\""));
		String mergeBamsInputStr = "mergeBamIn";
		// sampleName is set in bash from the sample name input; the output path below is built
		// from the same input, so both always agree.
		builder.append(st(BashHelper.assign("sampleName", getVariable(INPUT_SAMPLE_NAME).$())));
		// Starts the accumulator empty so that the loop's appends build the list from nothing;
		// without this line strAppend would extend whatever mergeBamIn already held.
		builder.append(st(BashHelper.assign(mergeBamsInputStr, "")));
		// The output path is the sample name plus ".bam" in the output folder, e.g. merged.bam.
		builder.append(st(BashHelper.assign(outputBamFilesVar, "${outputFolder}/" + getVariable(INPUT_SAMPLE_NAME).$() + ".bam")));
		// Collect all input files into one space separated argument list
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, st(BashHelper.strAppend(mergeBamsInputStr, "  ${_inputFile}")), true));
		// With inputs a.bam and b.bam, the loop leaves mergeBamIn as "  a.bam  b.bam", each path
		// preceded by two spaces. That list follows the output path, so the command becomes
		// samtools merge [options] ${outputFolder}/merged.bam followed by the two inputs.
		builder.append(BashHelper.command_withTrack(BashHelper.$(mergeBamsInputStr), cmdPrefix + getOptionParamatersStrAs$() + outputBamFilesVar.$() + " "
				+ $(mergeBamsInputStr), "Samtools Merge"));

	}


}
