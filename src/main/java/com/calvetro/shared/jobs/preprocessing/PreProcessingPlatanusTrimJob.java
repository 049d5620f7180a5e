/*
 * Defines a workflow job that runs platanus_internal_trim on pairs of FASTQ files and gathers the
 * trimmed reads in the job's output folder. The constructor registers a FASTQ file-list input,
 * adaptor, quality and short-pair options, the output folder and an OUTPUT_FILES list, then
 * initializes the job from that descriptor. generateCommand writes a bash loop over the input
 * pairs that runs the trimmer and renames each .int_trimmed result to its input's base name.
 * getJobCommand_notNeeded builds a similar script from two separate input arrays.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class PreProcessingPlatanusTrimJob extends WorkflowJob {

	public static final String JOB_ID = "platanus_internal_trim";
	public static final String JOB_NAME = "Platanus mate-pair Trimmer";

	private static final String INPUT_FASTQ_FILE = "INPUT_FILES";
	private static final String INPUT_FASTQ_FILE2 = "INPUT_FASTQ_FILE2";

	public PreProcessingPlatanusTrimJob() {
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor(JOB_ID);
		jobDesc.setDesc(
				"Platanus mate-pair Trimmer is designed for mate-pair library. It is used for trimming internal adaptor sequence, adaptor sequences, and low quality regions. ");

		jobDesc.setRef(
				"Kajitani R, Toshimoto K, Noguchi H, Toyoda A, Ogura Y, Okuno M, "
						+ "Yabana M, Harada M, Nagayasu E, Maruyama H, Kohara Y, Fujiyama A, Hayashi T, Itoh T,"
						+ " \ufffd\ufffd\ufffdEfficient de novo assembly of highly heterozygous genomes from whole-genome shotgun"
						+ " short reads\ufffd\ufffd\ufffd. Genome Res. 2014 Aug;24(8):1384-95."
						+ "<a href=\"http://doi.org/10.1101/gr.170720.113\">doi 10.1101/gr.170720.113</a>");

		// A FileList holding both files of each pair; only FASTQ is accepted.
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE,
				VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ Files");
		varFastaQ.addAcceptedFileFormat("FASTQ", true, false);
		jobDesc.addVariable(varFastaQ);

		// The -a selection passes 1, 2 or 3 for the 454, Nextera or Solid internal adaptor; the -b
		// option below sets a sequence directly instead.
		SelectionListVariableDescriptor varOptionSelectionList = VariableDescriptor.SelectionList("auto",
				VariableDescriptor.VariableRole.Option);
		varOptionSelectionList.setVariableName("Internal adaptor type");
		varOptionSelectionList.setHelpMsg("Select internal adaptor type (default Nextera adaptor)");
		varOptionSelectionList.addOptionValue("454 adaptor", "1", "454 adaptor (ATCGTATAACTTCGTATAATGTATGCTATACGAAGTTATTACGT)");
		varOptionSelectionList.addOptionValue("Nextera adaptor", "2",
				"Nextera adaptor (CTGTCTCTTATACACATCTAGATGTGTATAAGAGACAG)");
		varOptionSelectionList.addOptionValue("Solid adaptor", "3", "Solid adaptor (TGCTGTACCGTACATCCGCCTTGGCCGTACAGCAG)");
		varOptionSelectionList.setCommandParamater("-a");
		jobDesc.addVariable(varOptionSelectionList);
		// Each remaining option is created with the identifier "auto"; its flag comes from
		// setCommandParamater: -b, -q, -1, -2 and the checked -f.
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName("Internal adaptor seq");
		varOption.setHelpMsg("Set internal adaptor seq (if you can use original internal adaptor without -a option)");
		varOption.setCommandParamater("-b");
		jobDesc.addVariable(varOption);
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName("Quality cutoff value");
		varOption.setHelpMsg("Quality cutoff value (default 15)");
		varOption.setCommandParamater("-q");
		jobDesc.addVariable(varOption);
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName("Adaptor 1");
		varOption.setHelpMsg("adaptor 1 (default AATGATACGGCGACCACCGAGATCTACACTCTTTCCCTACACGACGCTCTTCCGATCT)");
		varOption.setCommandParamater("-1");
		jobDesc.addVariable(varOption);
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName("Adaptor 2");
		varOption.setHelpMsg("adaptor 2 (default CAAGCAGAAGACGGCATACGAGATCGGTCTCGGCATTCCTGCTGAACCGCTCTTCCGATCT)");
		varOption.setCommandParamater("-2");
		jobDesc.addVariable(varOption);
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		varOption.setVariableName("Do not remove read even if the pair is too short ");
		varOption.setHelpMsg("Not remove read even if the pair is too short ");
		varOption.setCommandParamater("-f");
		jobDesc.addVariable(varOption);

		VariableDescriptor outputfolderVar = createJobOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);

		VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor("OUTPUT_FILES",
				VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Output);
		varOutputFiles.setVariableName("Output Files");
		varOutputFiles.addAcceptedFileFormat("FASTQ", true, false);
		jobDesc.addVariable(varOutputFiles);

		initJobFromDesc(jobDesc);
	}

	/**
	 * Index "0,$_i" is the first file of pair _i and "1,$_i" the second. The loop runs _i with
	 * _i++, bounded by the input list's bash count variable.
	 */
	protected void generateCommand(StringBuilder command) {
		String progName = "platanus_internal_trim";

		// The cd comes before the loop so the relative mv targets below land in the job output
		// folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");

		String inputFileOptions = "_inputFiles=\" -i1 " + getVariable(INPUT_FASTQ_FILE).$("0,$_i")
				+ "  \"\n";
		// Reverse, cut at the first dot, reverse back: this yields the text after the last dot, so
		// reads_1.fastq gives fastq. A name with no dot comes back whole, because cut prints lines
		// without the delimiter unchanged.
		String inptFileExt = "inptFileExt=`rev <<< \"" + getVariable(INPUT_FASTQ_FILE).$("0,$_i")
				+ "\" | cut -d. -f1 | rev`;\n";

		// basename strips the directory, so /data/reads_1.fastq becomes reads_1.fastq. Both names
		// are set before outputEntries and the mv commands use them.
		String inputFile1Name = "_inputFile1Name=$(basename " + getVariable(INPUT_FASTQ_FILE).$("0,$_i")
				+ " );\n";
		String inputFile2Name = "_inputFile2Name=$(basename " + getVariable(INPUT_FASTQ_FILE).$("1,$_i")
				+ " );\n";

		// The output entries for pair $_i point at the job folder plus each file's base name.
		// These are the names the two mv below write to.
		String outputEntries = getVariable("OUTPUT_FILES").getBashVarName("0,$_i")
				+ "=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFile1Name}\"\n"
				+ getVariable("OUTPUT_FILES").getBashVarName("1,$_i") + "=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "/${_inputFile2Name}\"\n";

		StringBuilder bodyBuilder = new StringBuilder();

		bodyBuilder.append(inputFileOptions);
		bodyBuilder.append(inptFileExt);
		bodyBuilder.append(inputFile1Name);
		bodyBuilder.append(inputFile2Name);
		bodyBuilder.append(outputEntries);

		// Runs the trimmer with the option flags and both files of the pair as positional
		// arguments.
		bodyBuilder.append(progName + "  " + getOptionParamatersStrAs$() + " "
				+ getVariable(INPUT_FASTQ_FILE).$("0,$_i") + "  " + getVariable(INPUT_FASTQ_FILE).$("1,$_i")
				+ "  \n");

		// Looks for the result next to the input as <input>.int_trimmed. If it exists, it is
		// renamed to the input's base name in the current folder, so
		// /data/reads_1.fastq.int_trimmed becomes reads_1.fastq in the job output folder, matching
		// the OUTPUT_FILES entry. A missing file is skipped.
		bodyBuilder.append(BashHelper.IF(
				" -f " + getVariable(INPUT_FASTQ_FILE).$("0,$_i") + ".int_trimmed",
				"mv " + getVariable(INPUT_FASTQ_FILE).$("0,$_i")
						+ ".int_trimmed  ${_inputFile1Name} \n"));
		// Same step for the second file of the pair.
		bodyBuilder.append(BashHelper.IF(
				" -f " + getVariable(INPUT_FASTQ_FILE).$("1,$_i") + ".int_trimmed",
				"mv " + getVariable(INPUT_FASTQ_FILE).$("1,$_i")
						+ ".int_trimmed ${_inputFile2Name} \n"));
		command.append(
				BashHelper.forIndex("_i", ((FileVariable) (getVariable(INPUT_FASTQ_FILE))).getCountAsBashVarName(), "_i++",
						bodyBuilder.toString()));
	}

	/**
	 * Returns null when validation fails, otherwise a full script: declarations, then a cd into
	 * the output folder, then two loops, then cd $HOME. The first loop runs the trimmer on entry
	 * $_i of INPUT_FILES and INPUT_FASTQ_FILE2. The second moves any .int_trimmed files into the
	 * output folder.
	 */
	public String getJobCommand_notNeeded() {
		String progName = "platanus_internal_trim";

		autoConnentData();
		if (!isValid())
			return null;

		String outputFolder = getJobDescID();
		getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
		setValue("JOB_OUTPUT_FOLDER", outputFolder);

		StringBuilder command = new StringBuilder();
		// data declarations
		command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(getVariable(INPUT_FASTQ_FILE).getBashVarDecleration());
		command.append(getVariable(INPUT_FASTQ_FILE2).getBashVarDecleration());

		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");

		String forBody = progName + " " + getOptionParamaters() + " "
				+ getVariable(INPUT_FASTQ_FILE).$("$_i") + " "
				+ getVariable(INPUT_FASTQ_FILE2).$("$_i");

		// Both loops iterate over the indexes of the first array, so entry i of the second array
		// pairs with entry i of the first. Every run finishes before the second loop moves
		// anything.
		command.append(BashHelper.forEachIndex("_i", getVariable(INPUT_FASTQ_FILE).getBashVarName(),
				forBody));

		forBody = BashHelper.IF(
				" -f " + getVariable(INPUT_FASTQ_FILE).$("$_i") + ".int_trimmed",
				"mv " + getVariable(INPUT_FASTQ_FILE).$("$_i") + ".int_trimmed . \n");
		forBody = forBody + BashHelper.IF(
				" -f " + getVariable(INPUT_FASTQ_FILE2).$("$_i") + ".int_trimmed",
				"mv " + getVariable(INPUT_FASTQ_FILE2).$("$_i") + ".int_trimmed . \n");

		command.append(BashHelper.forEachIndex("_i", getVariable(INPUT_FASTQ_FILE).getBashVarName(),
				forBody));

		// Leaves the output folder so later script text starts from $HOME.
		command.append("cd $HOME \n");

		command.append("\n");
		return command.toString();
	}
}
