/*
 * Defines a workflow job that runs FastqMidCleaner.jar once per input FASTQ file, passing MID
 * files and adapter strings. The constructor registers input, option and output-folder
 * descriptors, then initializes the job from them. isValid adds file-count checks to the base
 * validation. getJobCommand connects data, validates, points the job output folder at the job's
 * own ID, and emits bash: variable declarations, a default heap size, then a loop over the FASTQ
 * indexes whose body calls the jar.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;

public class PreProcessingFastqMidCleanerJob extends WorkflowJob {
	
	public static final String JOB_ID = "FastqMidCleaner";
	public static final String JOB_NAME = "FastqMidCleaner";

	private static final String INPUT_FASTQ_FILE = "INPUT_FASTQ_FILE";
	private static final String INPUT_ADAPTERS = "INPUT_5_ADAPTERS";
	private static final String INPUT_MID_FILE = "INPUT_MID_FILE";
	private static final String JAVA_MAX_HEAP_SIZE = "JAVA_MAX_HEAP_SIZE";
	

	/**
	 * Uses &= rather than && so every check runs even after one fails; the result is true only
	 * when the base validation and both validateEqualNumberOfFiles checks pass.
	 */
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		valid &= validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_MID_FILE, 1);
		valid &= validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_ADAPTERS, 1);
		return valid;
	}

	public PreProcessingFastqMidCleanerJob() {
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor(JOB_NAME);
		jobDesc.setDesc("FastqMidCleaner :  Classifies sequences in a fastq depending on the presence of MID sequences in its sequences.It generates 3 output files ; one output for sequences than have one MID in forward or reverse mode but not both, one output for sequences that contains any MID in forward and reverse mode and One output for sequences that not contains any MIDs.");
		jobDesc.setDesc("FastqMidCleaner splits sequencing reads of a fastq file according to a set of given MIDs");
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ Files");
		varFastaQ.setCommandParamater("-i");
		varFastaQ.setHelpMsg("Input Fastq Files");
		jobDesc.addVariable(varFastaQ);
		
		VariableDescriptor varMIDFile = VariableDescriptor.createDescriptorFor(INPUT_MID_FILE,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
		varMIDFile.isRequired = true;
		varMIDFile.setVariableName("MID Files");
		varMIDFile.setHelpMsg("MID sequences are very short sequences known as multiplex identifiers for marking sequences.");
		varMIDFile.setCommandParamater("-m");
		jobDesc.addVariable(varMIDFile);
		

		VariableDescriptor varAdapters = VariableDescriptor.createDescriptorFor(INPUT_ADAPTERS,
				VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
		varAdapters.isRequired = true;
		varAdapters.setVariableName("Adapters");
		varAdapters.setCommandParamater("-a");
		jobDesc.addVariable(varAdapters);
		
		

		// Heap size is an Int option limited to 1..128 with default "4". The casts below rely on
		// createDescriptorFor returning an IntVariableDescriptor for the Int type, or they throw
		// ClassCastException.
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor(JAVA_MAX_HEAP_SIZE,
				VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName("Maximum Java Heap Size - GB");
		varOption.setHelpMsg(
				"Maximum Memory allocated to Java Virtual Machine of unit GB, default value is 4GB");
		varOption.setCommandParamater("-Xmx");
		varOption.setVariableGroup("Java");
		varOption.setSubProgName("Java");
		varOption.setDefaultValue("4");
		((IntVariableDescriptor) varOption).setMaxValue(128);
		((IntVariableDescriptor) varOption).setMinValue(1);
		jobDesc.addVariable(varOption);

		VariableDescriptor outputfolderVar = createJobOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);
		// Called after every addVariable so the job is initialized from the complete descriptor.
		initJobFromDesc(jobDesc);
	}
	
	

	/**
	 * Returns null when validation fails, otherwise the bash script text. autoConnentData runs
	 * before isValid, so validation sees whatever it sets.
	 */
	public String getJobCommand() {
		autoConnentData();
		if (!isValid())
			return null;

		String outputFolder = getJobDescID();
		// The output folder value is the job descriptor ID, resolved relative to
		// INPUT_OUTPUT_FOLDER.
		getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
		setValue("JOB_OUTPUT_FOLDER", outputFolder);

		StringBuilder command = new StringBuilder();
		// data declarations
		command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(getVariable(INPUT_FASTQ_FILE).getBashVarDecleration());
		command.append(getVariable(JAVA_MAX_HEAP_SIZE).getBashVarDecleration());

		// At script run time an empty heap variable falls back to 4, matching the descriptor
		// default, so the -Xmx...g flag below is never built from an empty value.
		command.append(BashHelper
				.If(BashConditions.emptyStr(getVariable(JAVA_MAX_HEAP_SIZE)))
				.Then(BashHelper.assign(getVariable(JAVA_MAX_HEAP_SIZE), "4")));

		// FastqMidCleaner -i <input fastq file> -m <list of Multiple Identifier
		// (MIDs) -a <list of Sequences of 5' adapters> [-k <length>] [-f
		// <length>] [-p <length>] -o <output folder>[-Xmx]'

		String progName = "java  -Xmx" + getVariable(JAVA_MAX_HEAP_SIZE).$() + "g -jar "
				+ Constants.PIPELINE_BASE_PATH + "FastqMidCleaner.jar ";
		String forBody = progName + " -o " + getVariable("JOB_OUTPUT_FOLDER").$() + " "
				+ getOptionParamaters() + "-i " + getVariable(INPUT_FASTQ_FILE).$("$_i");
		// The MID array is declared only when set, and before the loop that reads it. With more
		// than one line, each FASTQ file gets its own MID entry. With one line, entry 0 is shared:
		// three FASTQ files and one MID file give -m with element 0 in all three iterations.
		if(!getValue(INPUT_MID_FILE).isEmpty()) {
			command.append(getVariable(INPUT_MID_FILE).getBashVarDecleration());
			if (getVariable(INPUT_MID_FILE).numberOfLines(getVariable(INPUT_MID_FILE).getValue())>1)
				forBody = forBody + " -m " + getVariable(INPUT_MID_FILE).$("$_i");
			else
				forBody = forBody + " -m " + getVariable(INPUT_MID_FILE).$("0");
		}
		// Adapters follow the same rule: two or more lines pair adapter i with FASTQ file i, while
		// a single line is reused as element 0 for every file.
		if(!getValue(INPUT_ADAPTERS).isEmpty()) {
			command.append(getVariable(INPUT_ADAPTERS).getBashVarDecleration());
			if (getVariable(INPUT_ADAPTERS).numberOfLines(getVariable(INPUT_ADAPTERS).getValue())>1)
				forBody = forBody +" -a " + getVariable(INPUT_ADAPTERS).$("$_i");
			else
				forBody = forBody +" -a " + getVariable(INPUT_ADAPTERS).$("0");
		}
		
		// Appended last, after every declaration the body references; _i runs over the indexes of
		// the FASTQ bash array.
		command.append(BashHelper.forEachIndex("_i", getVariable(INPUT_FASTQ_FILE).getBashVarName(),
				forBody));
		command.append("\n");
		return command.toString();
	}

}
