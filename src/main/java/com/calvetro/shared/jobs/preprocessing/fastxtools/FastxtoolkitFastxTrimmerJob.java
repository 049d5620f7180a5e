/*
 * Builds a bash loop that trims the reads in each selected FASTA/FASTQ file and writes the trimmed
 * copy into the job output folder under the input's base name and extension. The constructor
 * declares the required input files, four integer options mapped to the -f, -l, -t and -m flags,
 * and the output folder, then initializes the job from that descriptor. generateCommand appends
 * the configured flags after the fixed -Q33, -i and -o arguments.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxTrimmerJob extends WorkflowJob{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Trimmer";
	private static final String HELP = "FASTX Trimmer: Trim sequences from FASTA/FASTQ files";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_trimmer_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_trimmer_usage</a>";
	public static final String JOB_ID = "FASTX_Trimmer";
	public static final String JOB_NAME = TITLE;
	
	
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE"; 
	
	public FastxtoolkitFastxTrimmerJob(){
		
		super();
		// JOB_NAME equals TITLE, so this name matches the one the other jobs set.
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor(JOB_ID);
		jobDesc.setDesc(HELP);
		jobDesc.setRef(LINK);
		
		/**
		 * Input fasta file
		 */
		VariableDescriptor var = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILE, VariableType.Files, VariableRole.Input);
		var.isRequired = true;
		var.setVariableName("FASTA/FASTQ");
		jobDesc.addVariable(var);
		/**
		 * options
		 */
		var = VariableDescriptor.createDescriptorFor( "auto", VariableType.Int, VariableRole.Option);
		var.setVariableName("First base to keep");
		var.setCommandParamater("-f");
		var.setHelpMsg("First base to keep. Default is 1 (=first base)");
		jobDesc.addVariable(var);

		var = VariableDescriptor.createDescriptorFor( "auto", VariableType.Int, VariableRole.Option);
		var.setVariableName("Last base to keep.");
		var.setCommandParamater("-l");
		var.setHelpMsg("Last base to keep. Default is entire read");
		jobDesc.addVariable(var);
		
		// -t counts from the end of the read instead, so -t 10 on a 100-base read keeps bases 1
		// through 90.
		var = VariableDescriptor.createDescriptorFor( "auto", VariableType.Int, VariableRole.Option);
		var.setVariableName("Trim N nucleotides from the end of the read.");
		var.setCommandParamater("-t");
		var.setHelpMsg("Trim N nucleotides from the end of the read. '-t'  can not be used with '-l' and '-f'.");
		jobDesc.addVariable(var);
		
		// Used together with -t: with -t 10 -m 50, a 55-base read trimmed to 45 bases is dropped.
		var = VariableDescriptor.createDescriptorFor( "auto", VariableType.Int, VariableRole.Option);
		var.setVariableName("Discard reads shorter than");
		var.setCommandParamater("-m");
		var.setHelpMsg("With [-t], discard reads shorter than MINLEN.");
		jobDesc.addVariable(var);
		
		
		var = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(var);
		
		// This call comes after every variable has been added, so the job is initialized from the
		// complete descriptor.
		initJobFromDesc(jobDesc);
		
	}

	@Override
	public void generateCommand(StringBuilder command) {
		// -Q33 is fixed here and not offered as an option; it reads quality characters with an
		// ASCII offset of 33.
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_TRIMMER_EXE + " -Q33 ";
		// The cd comes first so the relative -o name resolves inside the output folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		
		String forBody = "inptFileBaseName=$(hlp_baseName $_File);"+"\n";
		// The extension is the text after the last dot, so lane1.fq gives fq.
		forBody += "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;"+"\n";
		
		// The options follow the fixed arguments, so lane1.fq is written as lane1.fq in the output
		// folder, trimmed as the options direct.
		forBody += progName + " -i $_File " + " -o $inptFileBaseName.$inptFileExt "+getOptionParamaters();
		
		command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
		
		
	}

}
