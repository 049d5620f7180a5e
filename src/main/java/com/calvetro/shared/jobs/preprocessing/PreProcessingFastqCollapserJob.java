/*
 * Declares a workflow job that removes duplicate reads from FASTQ inputs with a collapser jar, and
 * writes the bash that runs it. The constructor registers a FASTQ file-list input, a Java heap
 * option bounded to 1–128 with a default of 4, the job output folder, and a FASTQ file-list
 * output. generateCommand writes two loops over the input list. The first runs the jar once per
 * entry, on a single file or a pair, and records where each output should end up. The second
 * renames each _collapsed result back to its input's file name, so those recorded paths exist.
 * generateCommandWrapUp then marks the outputs as FASTQ.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

/**
 * Fastq collapser job class. Removes duplicate reads from FASTQ files based on
 * sequence content.
 */
public class PreProcessingFastqCollapserJob extends WorkflowJob {
	/**
	 * Job ID.
	 */
	public static final String JOB_ID = "FastqCollapser";
	/**
	 * Job name.
	 */
	public static final String JOB_NAME = "FastqCollapser";
	/*Job Input variables*/
	/**
	 * Input FASTQ files.
	 */
	private static final String INPUT_FASTQ_FILE = "INPUT_FILES";
	/**
	 * Java max heap size.
	 */
	private static final String JAVA_MAX_HEAP_SIZE = "JAVA_MAX_HEAP_SIZE";

	/**
	 * Creates and initializes a new FastqCollapser job.
	 */
	public PreProcessingFastqCollapserJob() {
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor(JOB_ID);
		jobDesc.setDesc("FastqCollapser is a calvetro script to remove duplicate reads from fastq files (Based on sequences' content)");

		// add fastq files
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE,
				VariableType.FileList, VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", false, true);
		jobDesc.addVariable(varFastaQ);

		
		
		// The cast assumes createDescriptorFor returns an IntVariableDescriptor for
		// VariableType.Int; any other class would throw ClassCastException while the job is being
		// constructed.
		IntVariableDescriptor varOption = (IntVariableDescriptor) VariableDescriptor.createDescriptorFor(JAVA_MAX_HEAP_SIZE,
				VariableType.Int, VariableRole.Option);
		varOption.setVariableName("Maximum Java Heap Size - GB");
		varOption.setHelpMsg("Maximum Memory allocated to Java Virtual Machine of unit GB, default value is 4GB");
		varOption.setCommandParamater("-Xmx");
		varOption.setVariableGroup("Java");
		varOption.setSubProgName("Java");
		varOption.setDefaultValue("4");
		varOption.setMaxValue(128);
		varOption.setMinValue(1);
		jobDesc.addVariable(varOption);
		// add_ job output folder variable
		VariableDescriptor outputfolderVar = createJobOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);
		
		VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor("OUTPUT_FILES",
				VariableType.FileList, VariableRole.Output);
		varOutputFiles.setVariableName("Output Files");
		varOutputFiles.addAcceptedFileFormat("FASTQ", true, false);
		jobDesc.addVariable(varOutputFiles);

		// initialize job from descriptor
		initJobFromDesc(jobDesc);

	}

	@Override
	protected void generateCommand(StringBuilder command) {
	
		// A run-time shell guard: if the heap variable is empty when the script runs, it is set to
		// 4. This way -Xmx still gets a number when no value was supplied.
		command.append(BashHelper.If(BashConditions.emptyStr(getVariable(JAVA_MAX_HEAP_SIZE))).Then(BashHelper.assign(getVariable(JAVA_MAX_HEAP_SIZE), "4")));
		// This holds a shell reference, not a number, so the heap size is only resolved when the
		// script runs. For example, a value of 8 produces -Xmx8g.
		String maxHeapSize = getVariable(JAVA_MAX_HEAP_SIZE).$();
		
		
		String progName = "java"+" "+" -Xmx" + maxHeapSize + "g -jar " + Constants.PIPELINE_BASE_PATH + "FastqCollapser.jar ";
		
		StringBuilder bodyBuilder = new StringBuilder();
		// "0,$_i" and "1,$_i" address the first and second file of entry _i. The first file is
		// always passed as -i1.
		bodyBuilder.append("_inputFiles=\" -i1 " + getVariable("INPUT_FILES").$("0,$_i") + "  " + "\"\n");
		bodyBuilder.append("inptFileExt=`rev <<< \"" + getVariable("INPUT_FILES").$("0,$_i") + "\" | cut -d. -f1 | rev`;\n");
		bodyBuilder.append("_inputFileName=$(basename " + getVariable("INPUT_FILES").$("0,$_i") + " );\n");
		// The recorded output uses the input's own file name, which is the name the second loop
		// renames the jar's _collapsed file to, not the name the jar writes.
		bodyBuilder.append(getVariable("OUTPUT_FILES").getBashVarName("0,$_i") + "=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFileName}\"\n");
		// The second file is optional. An entry with an empty second slot runs with -i1 only and
		// records a single output. _inputFileName is reused safely here because output 0 has
		// already been assigned.
		bodyBuilder.append(BashHelper.IF(
									"-n \""+getVariable("INPUT_FILES").$("1,$_i")+"\"",
									"_inputFiles=\"${_inputFiles} -i2 " + getVariable("INPUT_FILES").$("1,$_i") + "\"\n"
									+"_inputFileName=$(basename " + getVariable("INPUT_FILES").$("1,$_i") + " );\n"
									+getVariable("OUTPUT_FILES").getBashVarName("1,$_i") + "=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFileName}\"\n"));
		
		// One jar run per entry, with every input for that entry gathered in _inputFiles.
		bodyBuilder.append(progName
				+ " -o "	+ getVariable("JOB_OUTPUT_FOLDER").$() + "  ${_inputFiles} \n");

		// The loop runs _i over the count that the INPUT_FILES file variable exposes as a bash
		// variable.
		command.append(BashHelper.forIndex("_i",((FileVariable)(getVariable("INPUT_FILES"))).getCountAsBashVarName(),"_i++" , bodyBuilder.toString()));
		// rename the collapsed outputs back to the input file names
		bodyBuilder = new StringBuilder(); 
		// rev, cut at the first dot, then rev again keeps only the text after the last dot. For
		// example, reads.R1.fastq gives fastq.
		bodyBuilder.append("_inptFileExt=`rev <<< \"" + getVariable("INPUT_FILES").$("0,$_i") + "\" | cut -d. -f1 | rev`;\n");
		// basename drops the last extension; for reads.R1.fastq, reads.R1_collapsed.fastq is moved
		// to reads.R1.fastq.
		bodyBuilder.append("_inputFileBaseName=$(basename " + getVariable("INPUT_FILES").$("0,$_i") + " .${_inptFileExt});\n");
		bodyBuilder.append("mv " + getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFileBaseName}_collapsed.${_inptFileExt}  "
								 + getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFileBaseName}.${_inptFileExt} \n");
		
		// Uses the same non-empty test as the first loop, so a second mate is renamed only when
		// one was given.
		bodyBuilder.append(BashHelper.IF(
				"-n \""+getVariable("INPUT_FILES").$("1,$_i")+"\"",
				"_inptFileExt=`rev <<< \"" + getVariable("INPUT_FILES").$("1,$_i") + "\" | cut -d. -f1 | rev`;\n"
				+"_inputFileBaseName=$(basename " + getVariable("INPUT_FILES").$("1,$_i") + " .${_inptFileExt});\n"
				+"mv " + getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFileBaseName}_collapsed.${_inptFileExt}  "
						+ getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFileBaseName}.${_inptFileExt} \n"));
		
		command.append(BashHelper.forIndex("_i",((FileVariable)(getVariable("INPUT_FILES"))).getCountAsBashVarName(),"_i++" , bodyBuilder.toString()));

	}
	@Override
	protected void generateCommandWrapUp(StringBuilder command) {
		((FileVariable) (getVariable("OUTPUT_FILES"))).setFileFormat("FASTQ");
		command.append(((FileVariable) (getVariable("OUTPUT_FILES")))
				.getFileFormatAsBashVar(getVariable("INPUT_FILES")));
	}
	
}
