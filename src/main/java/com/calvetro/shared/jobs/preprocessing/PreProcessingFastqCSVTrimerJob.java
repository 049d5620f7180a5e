/*
 * Declares a workflow job that runs a FASTQ trimmer jar on a folder of FASTQ files and a folder of
 * CSV tables, and builds the shell command that starts it. The constructor fills a JobDescriptor
 * with two required input folders, a separator choice, a divided-output checkbox, eight tool
 * options that each map to a command-line flag, and the job output folder, then initializes the
 * job from that descriptor. getJobCommand connects data first and returns null when the job is not
 * valid. Otherwise it places the output folder under the input output folder, named by this job's
 * descriptor ID, and emits that folder's variable declaration followed by the java call.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Fastq CSV trimmer job class. Trims FASTQ files based on the start and end
 * positions of their corresponding CSV files.
 */
public class PreProcessingFastqCSVTrimerJob extends WorkflowJob {
	/**
	 * Job ID.
	 */
	public static final String JOB_ID = "FastqCsvTrimmer";
	/**
	 * Job name.
	 */
	public static final String JOB_NAME = "FastqCSVTrimer";
	/*Job Input variables*/
	/**
	 * Input FASTQ folder.
	 */
	private static final String INPUT_FASTQ_FILE = "INPUT_FASTQ_FILE";
	/**
	 * Input CSV folder.
	 */
	private static final String INPUT_CSV_FOLDER = "INPUT_CSV_FOLDER";
	/**
	 * Create divided outputs for matching and non-matching sequences.
	 */
	private static final String INPUT_CREATE_DIVIDED_OUTPUTS = "INPUT_CREATE_DIVIDED_OUTPUTS";
	/**
	 * CSV separator.
	 */
	private static final String OPTION_SEPARATOR = "OPTION_SEPARATOR";

	/**
	 * Creates and initializes a new FastqCsvTrimmer job.
	 */
	public PreProcessingFastqCSVTrimerJob() {
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor(JOB_ID);
		jobDesc.setDesc("FastqCsvTrimmer  : Trimming of Fastq files using blat output table. It Parse in batch mode a FASTQ and a CSV folder to get trimmed FASTQsbased on it correspondig CSV start and end positions.");

		// add fastq folder
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableType.Folder,
				VariableRole.Input);
		// Marked as required; -fastq is the flag that carries this folder's value.
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("Input FASTQ folder");
		varFastaQ.setCommandParamater("-fastq");
		jobDesc.addVariable(varFastaQ);

		// add CSV folder
		VariableDescriptor varCSVFolder = VariableDescriptor.createDescriptorFor(INPUT_CSV_FOLDER, VariableType.Folder,
				VariableRole.Input);
		// Marked as required like the FASTQ folder; -csv is the flag for this one.
		varCSVFolder.isRequired = true;
		varCSVFolder.setVariableName("Input CSV folder");
		varCSVFolder.setCommandParamater("-csv");
		jobDesc.addVariable(varCSVFolder);
		
		// No command parameter is set on this selection list, unlike the other variables. Its four
		// options are the labels that appear in the help message.
		SelectionListVariableDescriptor varSeparator = VariableDescriptor.SelectionList(
				OPTION_SEPARATOR, VariableRole.Input);
		varSeparator.addOptionValue("TAB");
		varSeparator.addOptionValue("SPACE");
		varSeparator.addOptionValue("SEMICOLON");
		varSeparator.addOptionValue("COLON");
		varSeparator.setVariableName("CSV Separator");
		varSeparator.setHelpMsg("CSV separator: TAB, SPACE, SEMICOLON, COLON. Default TAB.");
		jobDesc.addVariable(varSeparator);
		
		// Checked type, so the value is an on/off switch rather than text, and it maps to the
		// -divide flag.
		VariableDescriptor varDivided = VariableDescriptor.createDescriptorFor(INPUT_CREATE_DIVIDED_OUTPUTS, VariableType.Checked,
				VariableRole.Input);
		varDivided.setVariableName("Create divided outputs for matching and non-matching sequences.");
		varDivided.setHelpMsg("Create divided outputs for matching and non-matching sequences.");
		varDivided.setCommandParamater("-divide ");
		jobDesc.addVariable(varDivided);
		
		// Each option below reuses the ID "auto", so only its display name and flag tell them
		// apart. No default value is set on any of them; the defaults quoted in their help
		// messages are not applied by this class.
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Int, VariableRole.Option);
		varOption.setVariableName("CSV match column");
		varOption.setHelpMsg("CSV match column. Default 1");
		varOption.setCommandParamater("-match ");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Int, VariableRole.Option);
		varOption.setVariableName("CSV start column index.");
		varOption.setHelpMsg("CSV start column index. Default 12.");
		varOption.setCommandParamater("-start ");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Int, VariableRole.Option);
		varOption.setVariableName("CSV end column index");
		varOption.setHelpMsg("CSV end column index. Default 13");
		varOption.setCommandParamater("-end ");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Int, VariableRole.Option);
		varOption.setVariableName("CSV name column index");
		varOption.setHelpMsg("CSV name column index. Default 10");
		varOption.setCommandParamater("-name ");
		jobDesc.addVariable(varOption);
		
		// This is the only String-typed option; all the others are Int or Checked.
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.String, VariableRole.Option);
		varOption.setVariableName("CSV file extension.");
		varOption.setHelpMsg("CSV file extension. Default 'psl'");
		varOption.setCommandParamater("-extension ");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Int, VariableRole.Option);
		varOption.setVariableName("Maximum match cutoff value");
		varOption.setHelpMsg("Maximum match cutoff value. Optional");
		varOption.setCommandParamater("-max_match ");
		jobDesc.addVariable(varOption);
		
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Int, VariableRole.Option);
		varOption.setVariableName("Minimum match cutoff value");
		varOption.setHelpMsg("Minimum match cutoff value. Optional");
		varOption.setCommandParamater("-min_match ");
		jobDesc.addVariable(varOption);
		
		// Checked option, so it contributes only the -notrim flag and no value.
		varOption = VariableDescriptor.createDescriptorFor("auto",
				VariableType.Checked, VariableRole.Option);
		varOption.setVariableName("Do not trim sequences.");
		varOption.setHelpMsg("Do not trim sequences. Optional");
		varOption.setCommandParamater("-notrim ");
		jobDesc.addVariable(varOption);
		
		
		
		// add_ job output folder variable
		VariableDescriptor outputfolderVar = createJobOutputFolderVar();
		// The output folder variable is added after every input and option, just before the
		// descriptor is used to initialize the job.
		jobDesc.addVariable(outputfolderVar);

		// initialize job from descriptor
		initJobFromDesc(jobDesc);

	}

	@Override
	public String getJobCommand() {
		// PIPELINE_BASE_PATH is joined directly to the jar name, so it needs a trailing path
		// separator.
		String progName = "java -jar " + Constants.PIPELINE_BASE_PATH + "FastqCsvTrimmer.jar ";

		// connects all possible variables automatically
		autoConnentData();

		// Validity is checked after autoConnentData, so inputs wired from upstream jobs count
		// toward it. Callers must handle the null return.
		if (!isValid()) {
			return null;
		}
		// The output folder name is this job's descriptor ID, resolved relative to
		// INPUT_OUTPUT_FOLDER.
		String outputFolder = getJobDescID();
		getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
		// The value must be set before the declaration is rendered below, or the emitted
		// declaration would not hold this folder.
		setValue("JOB_OUTPUT_FOLDER", outputFolder);

		// create job command
		StringBuilder command = new StringBuilder();
		command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());

		// The folder is passed as a shell reference through $(), so it expands to the path
		// declared on the previous line. The declaration must therefore come first in the command.
		command.append(progName + " -output " + getVariable("JOB_OUTPUT_FOLDER").$() + " " + getOptionParamaters()
				+ " ");

		return command.toString();
	}

}
