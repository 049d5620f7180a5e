/*
 * Builds a bash loop that runs the sequence renamer over each selected FASTA/FASTQ file and writes
 * a renamed copy into the job output folder under the input's base name and extension. The
 * constructor declares the required input files, a selection list for the rename mode and the
 * output folder variable, then initializes the job from that descriptor. generateCommand turns the
 * configured values into shell text.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxRenamerJob extends WorkflowJob{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Renamer";
	private static final String HELP = "FASTX Renamer: Rename sequences from FASTA/FASTQ files";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_renamer_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_renamer_usage</a>";
	public static final String JOB_ID = "FASTX_Renamer";
	public static final String JOB_NAME = TITLE;
	
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE"; 
	
	public FastxtoolkitFastxRenamerJob(){
		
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
		
		/**
		* options
		*/
		SelectionListVariableDescriptor selectVar=null;
	
		// The -n value is chosen from this list rather than typed as free text, and the two values
		// offered are added below.
		selectVar= VariableDescriptor.SelectionList( "auto",VariableRole.Option);
		
		selectVar.setVariableName("Rename type: SEQ - use the nucleotides sequence as the name. COUNT - use simply counter as the name");
		selectVar.setCommandParamater("-n");
		selectVar.setHelpMsg("Rename type: SEQ - use the nucleotides sequence as the name. COUNT - use simply counter as the name.");
		
		
		selectVar.addOptionValue("SEQ");
		selectVar.addOptionValue("COUNT");

		jobDesc.addVariable(selectVar);
	
		var = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(var);
		
		// This call comes after every variable has been added, so the job is initialized from the
		// complete descriptor.
		initJobFromDesc(jobDesc);

	}

	@Override
	public void generateCommand(StringBuilder command) {
		// -Q33 is fixed here rather than offered as an option, so quality characters are always
		// read with an ASCII offset of 33.
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_RENAMER_EXE + " -Q33 ";
		// The cd must come before the loop so the relative -o path resolves inside the output
		// folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		
		String forBody = "inptFileBaseName=$(hlp_baseName $_File);"+"\n";
		// The extension is the text after the last dot, so /data/reads.fastq gives fastq. A path
		// with no dot gives back the whole string unchanged.
		forBody += "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;"+"\n";
		
		// The output keeps the input's base name and extension, so reads.fastq is written as
		// reads.fastq in the output folder and the format of each input carries through.
		forBody += progName + " -i $_File " + " -o $inptFileBaseName.$inptFileExt "+getOptionParamaters();
		
		command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
		
	}

}
