/*
 * Declares a workflow job that intersects paired FASTQ files with an intersect jar, so both mates
 * keep only the reads they share, and writes the bash that runs it. The constructor registers a
 * FASTQ file-list input, three checkbox options mapped to -m, -n and -u, a Java heap option
 * bounded to 1–128 with a default of 4, the job output folder, and a FASTQ file-list output.
 * generateCommand emits one batched java call per input pair. It tees each call's verbose output
 * into a per-pair summary file and moves each _intersect result to the recorded output path.
 * generateCommandWrapUp then publishes the output properties and the FASTQ format.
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
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;

/**
 * Fastq intersect job class. Intersects two paired-end FASTQ files keeping
 * only the reads present in both.
 */
public class PreProcessingFastqIntersectJob extends WorkflowJob {
	/**
	 * Job ID.
	 */
	public static final String JOB_ID = "FastqIntersect";
	/**
	 * Job name.
	 */
	public static final String JOB_NAME = "FastqIntersect";
	/* Job Input variables */
	/**
	 * Input FASTQ files.
	 */
	private static final String INPUT_FASTQ_FILE = "INPUT_FILES";
	/**
	 * Java max heap size.
	 */
	private static final String JAVA_MAX_HEAP_SIZE = "JAVA_MAX_HEAP_SIZE";

	/**
	 * Creates and initializes a new FastqIntersect job.
	 */
	public PreProcessingFastqIntersectJob() {
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor(JOB_ID);
		jobDesc.setDesc(
				"FastqIntersect is a calvetro script that gets two fastq paired end files that have been independently preprocessed and performs an intersection between the reads of both files in order to keep only the mate reads that are present in both files. If both files does not have the same sequence order, it automatically sorts output file #2 following file #1\ufffd\ufffd\ufffds order");

		// add fastq files
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableType.FileList,
				VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", true, false);
		jobDesc.addVariable(varFastaQ);

		// Each checkbox reuses the ID "auto" and is told apart only by its name and its
		// single-letter flag.
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		varOption.setVariableName("Output mismatching sequence names");
		varOption.setCommandParamater("-m");
		jobDesc.addVariable(varOption);

		varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		varOption.setVariableName("Export non-matching FASTQ files");
		varOption.setCommandParamater("-n");
		jobDesc.addVariable(varOption);

		varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		varOption.setVariableName("Do not sort output files");
		varOption.setCommandParamater("-u");
		jobDesc.addVariable(varOption);

		// The cast relies on the Int descriptor being an IntVariableDescriptor; otherwise
		// construction fails with ClassCastException.
		IntVariableDescriptor var = (IntVariableDescriptor) VariableDescriptor
				.createDescriptorFor(JAVA_MAX_HEAP_SIZE, VariableType.Int, VariableRole.Option);
		var.setVariableName("Maximum Java Heap Size - GB");
		var.setHelpMsg("Maximum Memory allocated to Java Virtual Machine of unit GB, default value is 4GB");
		var.setCommandParamater("-Xmx");
		var.setVariableGroup("Java");
		var.setSubProgName("Java");
		var.setDefaultValue("4");
		var.setMaxValue(128);
		var.setMinValue(1);
		jobDesc.addVariable(var);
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

		// If the heap variable is empty at run time, it falls back to 4 so the -Xmx argument is
		// never blank.
		command.append(BashHelper.If(BashConditions.emptyStr(getVariable(JAVA_MAX_HEAP_SIZE)))
				.Then(BashHelper.assign(getVariable(JAVA_MAX_HEAP_SIZE), "4")));
		String maxHeapSize = getVariable(JAVA_MAX_HEAP_SIZE).$();

		String progName = "java" + " " + " -Xmx" + maxHeapSize + "g -jar " + Constants.PIPELINE_BASE_PATH
				+ "FastqIntersect.jar  ";

		// The option flags are rendered once here and repeated in every batched call, between the
		// jar name and -o.
		String parsedOptions = getOptionParamatersStrAs$();

		// Stored once in the shell variable outputFolder, so the batch body and the move commands
		// all refer to the same path.
		command.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
		// summaries of all runs are written to the same folder

		command.append(" [ -d \"${outputFolder}/summary\" ] || mkdir \"${outputFolder}/summary\" \n");

		command.append("# to cause fail of pipe - tee \n");
		// Without pipefail, the pipeline's status would be tee's, so a failing java run would
		// still count as success.
		command.append("set -o pipefail \n");
		// The command and body use _inputFile1, _inputFile2, inputFile1BaseName,
		// inputFile2BaseName and _i, none of which this class assigns. For base names r_1 and r_2,
		// the summary is r_1_r_2_summary.txt, and r_1_intersect.fastq is moved to r_1.fastq.
		// Outputs always get the .fastq extension, whatever the input's extension.
		command.append(BashHelper.Batcher((FileListVariable) (getVariable(INPUT_FASTQ_FILE)), "", "",
				progName + parsedOptions + " -o  \"${outputFolder}\" -i1 ${_inputFile1}  -i2 ${_inputFile2} -v | "
						+ "tee \"${outputFolder}/summary/${inputFile1BaseName}_${inputFile2BaseName}_summary.txt\"",
				(getVariable("OUTPUT_FILES").getBashVarName("0,$_i") + "=\"${outputFolder}/${inputFile1BaseName}.fastq\" \n")
						+ (getVariable("OUTPUT_FILES").getBashVarName("1,$_i") + "=\"${outputFolder}/${inputFile2BaseName}.fastq\" \n")
						+ BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_intersect.fastq",
								"${outputFolder}/${inputFile1BaseName}.fastq")
						+ BashHelper.moveWithWarning("${outputFolder}/${inputFile2BaseName}_intersect.fastq",
								"${outputFolder}/${inputFile2BaseName}.fastq")));

		// Restores the default pipe behaviour so commands appended after this job are not
		// affected.
		command.append("set +o pipefail \n");

	}

	@Override
	protected void generateCommandWrapUp(StringBuilder command) {
		((FileVariable) (getVariable("OUTPUT_FILES"))).setFileFormat("FASTQ");
		// Output properties are written before the file format, which is taken from the input
		// FASTQ variable.
		command.append(getVariable("OUTPUT_FILES").getPropertiesAsBashVar());
		command.append(((FileVariable) (getVariable("OUTPUT_FILES")))
				.getFileFormatAsBashVar(getVariable(INPUT_FASTQ_FILE)));
	}
}
