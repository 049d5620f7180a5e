/*
 * Registers a workflow job that converts each input FASTQ file into a FASTA file inside the job's
 * output folder. The constructor builds a JobDescriptor with one required multi-file input, two
 * checkbox options and the output-folder variable, then initialises the job from it.
 * generateCommand appends a bash loop that runs the converter once per input.
 * getJobCommand_notNeeded builds a fuller script: it also validates the job, sets the output
 * folder and declares the bash variables before the loop.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastqToFastaJob extends WorkflowJob
{

	private static final String TITLE = "FASTXTOOLKIT: FASTQ to FASTA";
	private static final String HELP  = "FASTQ to FASTA : convert fastq files into fasta";
	private static final String LINK  = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_to_fasta_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_to_fasta_usage</a>";

	public static final String	JOB_ID		= "FASTQ_to_FASTA";
	public static final String	JOB_NAME	= "FASTXTOOLKIT: FASTQ to FASTA";

	/**
	 * Key of the input variable. The constructor registers it under this name and both command
	 * builders look it up by the same string, so the two must stay equal.
	 */
	private static final String INPUT_FASTQ_FILE = "INPUT_FASTQ_FILE";

	public FastxtoolkitFastqToFastaJob()
	{
		jobName = TITLE;
		jobDesc = new JobDescriptor( JOB_ID );

		jobDesc.setDesc( HELP );
		jobDesc.setRef( LINK );

		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor( INPUT_FASTQ_FILE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input );
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName( "FASTQ" );
		jobDesc.addVariable( varFastaQ );

		/** Options */
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Rename sequence identifiers to numbers" );
		varOption.setCommandParamater( "-r" );
		varOption.setHelpMsg( "Rename sequence identifiers to numbers" );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "keep sequences with unknown (N) nucleotides" );
		varOption.setCommandParamater( "-n" );
		varOption.setHelpMsg( "keep sequences with unknown (N) nucleotides. Default is to discard such sequences" );
		jobDesc.addVariable( varOption );

		VariableDescriptor outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable( outputfolderVar );

		// This runs after the last addVariable so the job is initialised from the complete
		// descriptor.
		initJobFromDesc( jobDesc );
	}


	 public String getJobCommand_notNeeded()
	{
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTQ_TO_FASTA_EXE + " -Q33 ";

		autoConnentData();

		// When the job does not validate, the method returns null instead of a partial script, so
		// any caller must handle a null command.
		if( !isValid() )
			return null;

		// The output subfolder is named after the job descriptor id and is resolved against
		// INPUT_OUTPUT_FOLDER.
		String outputFolder = getJobDescID();
		getVariable( "JOB_OUTPUT_FOLDER" ).setRelativeTo( getVariable( "INPUT_OUTPUT_FOLDER" ) );
		setValue( "JOB_OUTPUT_FOLDER", outputFolder );

		StringBuilder command = new StringBuilder();

		// The declarations come first because the cd and the loop below refer to these bash
		// variables.
		command.append( getVariable( "JOB_OUTPUT_FOLDER" ).getBashVarDecleration() );
		command.append( getVariable( INPUT_FASTQ_FILE ).getBashVarDecleration() );
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n" );

		// Here the base name is cut at the first dot, so /data/s1.R1.fastq gives s1 and writes
		// s1.fasta, unlike generateCommand, which uses hlp_baseName.
		String forBody =
// @formatter:off
			"inptFileBaseName=$(basename $_File | cut -d. -f1);\n" +
			"inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
			progName + " -i $_File  -o $inptFileBaseName.fasta " +
					getOptionParamaters() ;
// @formatter:on

		command.append( BashHelper.forEachValue( "_File", getVariable( INPUT_FASTQ_FILE ).$( "@" ), forBody ) );
		// Returns to the home directory so that later parts of the script do not start inside the
		// output folder.
		command.append( "cd $HOME \n" );
		command.append( "\n" );

		return command.toString();
	}

	/**
	 * Appends only the cd and the loop to the caller's builder. Unlike getJobCommand_notNeeded, it
	 * runs no validation, declares no bash variables and sets no output folder.
	 */
	public void generateCommand( StringBuilder command  )
	{

		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTQ_TO_FASTA_EXE + " -Q33 ";

		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n" );

		// inptFileBaseName is the file name without its last extension. For example,
		// /data/s1.R1.fastq writes s1.R1.fasta.
		String forBody =
// @formatter:off
			"inptFileBaseName=$(hlp_baseName $_File);\n" +
			"inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
			progName + " -i $_File  -o $inptFileBaseName.fasta " +
					getOptionParamaters() ;
// @formatter:on

		command.append( BashHelper.forEachValue( "_File", getVariable( INPUT_FASTQ_FILE ).$( "@" ), forBody ) );
	}
}
