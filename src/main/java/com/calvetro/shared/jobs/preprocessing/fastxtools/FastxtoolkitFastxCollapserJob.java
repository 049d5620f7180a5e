/*
 * Registers a workflow job that runs the FASTX collapser on each input FASTA or FASTQ file and
 * writes each result as FASTA. The constructor declares one required multi-file input and the
 * output-folder variable, and no tool options. generateCommand loops over the inputs inside the
 * output folder.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxCollapserJob extends WorkflowJob
{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Collapser";
	private static final String HELP  = "FASTX Collapser: Collapse FASTA/FASTQ files";
	private static final String LINK  = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_collapser_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_collapser_usage</a>";

	public static final String	JOB_ID		= "FASTX_Collapser";
	public static final String	JOB_NAME	= TITLE;

	/**
	 * Key shared by the constructor and generateCommand; both must use the same string.
	 */
	private static final String	INPUT_FASTA_FILE		= "INPUT_FASTA_FILE";

	public FastxtoolkitFastxCollapserJob()
	{
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor( JOB_ID );

		jobDesc.setDesc( HELP );
		jobDesc.setRef( LINK );

		VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor( INPUT_FASTA_FILE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input );
		varFasta.isRequired = true;
		varFasta.setVariableName( "FASTA/FASTQ" );
		jobDesc.addVariable( varFasta );



		VariableDescriptor outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable( outputfolderVar );

		// Called last, once the descriptor holds the input and output-folder variables.
		initJobFromDesc( jobDesc );

	}

	public void generateCommand( StringBuilder command )
	{
		// -Q33 is passed for every file, and getOptionParamaters() is appended after the -o
		// argument.
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_COLLAPSER_EXE + " -Q33 ";

		// The cd comes first so the relative -o path lands in the output folder. The output is
		// FASTA, so /data/s3.fq becomes s3.fasta.
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n" );

		String forBody =
// @formatter:off
			"inptFileBaseName=$(hlp_baseName $_File);\n" +
			"inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
			progName + " -i $_File  -o $inptFileBaseName.fasta " +
					getOptionParamaters() ;
// @formatter:on


		command.append( BashHelper.forEachValue( "_File" , getVariable( INPUT_FASTA_FILE ).$("@"), forBody) );

	}

}
