/*
 * Builds a bash loop that reverse-complements each selected FASTA/FASTQ file with a fixed -Q33
 * quality offset. It writes the result into the job output folder under the input's base name and
 * extension. The constructor declares only the required input files and the output folder, then
 * initializes the job, and generateCommand produces the shell text.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxReverseComplementjOB extends WorkflowJob{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Reverse Complement";
	private static final String HELP = "FASTX Reverse Complement: Reverse complement FASTA/FASTQ files";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_revcomp_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_revcomp_usage</a>";
	public static final String JOB_ID = "FASTX_Reverse_Complement";
	public static final String JOB_NAME = TITLE;


	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE"; 
	
	public FastxtoolkitFastxReverseComplementjOB(){
		
		super();
		jobName = TITLE;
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
		// No option variables are registered, so the command line holds only -Q33, -i and -o plus
		// whatever getOptionParamaters returns.
		var = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(var);
		
		initJobFromDesc(jobDesc);

	}

	@Override
	public void generateCommand(StringBuilder command) {
		// -Q33 reads quality characters with an ASCII offset of 33.
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_REVERSE_COMPLEMENT_EXE + " -Q33 ";
		// The cd comes first so the relative -o name resolves inside the output folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		
		String forBody = "inptFileBaseName=$(hlp_baseName $_File);"+"\n";
		// The extension is the text after the last dot, so sample.fa gives fa.
		forBody += "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;"+"\n";
		
		// The output keeps the base name and extension, so sample.fa is written as sample.fa in
		// the output folder.
		forBody += progName + " -i $_File " + " -o $inptFileBaseName.$inptFileExt "+getOptionParamaters();
		
		command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
		
	}

}
