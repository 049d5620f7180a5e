/*
 * Registers a workflow job that clips an adapter sequence from each input FASTA or FASTQ file. The
 * constructor declares one required multi-file input, eight tool options and the output-folder
 * variable. The options are one adapter string, two nucleotide counts and five switches.
 * generateCommand changes into the output folder and loops over the inputs, writing one clipped
 * file per input under a name derived from that input.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxClipperJob extends WorkflowJob
{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Clipper";
	private static final String HELP  = "FASTX Clipper: Clip adapter from FASTA/FASTQ files";
	private static final String LINK  = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_clipper_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_clipper_usage</a>";

	public static final String	JOB_ID		= "FASTX_Clipper";
	public static final String	JOB_NAME	= TITLE;

	/**
	 * Key shared by the constructor and generateCommand; both must use the same string.
	 */
	private static final String	INPUT_FASTA_FILE		= "INPUT_FASTA_FILE";

	public FastxtoolkitFastxClipperJob()
	{
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor( JOB_ID );

		jobDesc.setDesc( HELP );
		jobDesc.setRef( LINK );

		VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor( INPUT_FASTA_FILE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input );
		varFasta.isRequired = true;
		varFasta.setVariableName( "FASTA/FASTQ" );
		jobDesc.addVariable( varFasta );

		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Rename sequence identifiers to numbers" );
		varOption.setCommandParamater( "-r" );
		varOption.setHelpMsg( "Rename sequence identifiers to numbers" );
		jobDesc.addVariable( varOption );

		// -a is a String option. Per its help text, the tool falls back to its own dummy adapter
		// when none is given.
		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "ADAPTER string." );
		varOption.setCommandParamater( "-a" );
		varOption.setHelpMsg( "ADAPTER string. default is CCTTAAGG (dummy adapter)." );
		jobDesc.addVariable( varOption );

		// -l and -d are Int options. Each takes the nucleotide count that their labels call N.
		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Discard sequences shorter than N nucleotides." );
		varOption.setCommandParamater( "-l" );
		varOption.setHelpMsg( "discard sequences shorter than N nucleotides. default is 5." );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Keep the adapter and N bases after it" );
		varOption.setCommandParamater( "-d" );
		varOption.setHelpMsg( "Keep the adapter and N bases after it." );
		jobDesc.addVariable( varOption );

		// -c and -C are separate checkboxes, and nothing here stops both from being checked. Going
		// by their help text, that would discard clipped and non-clipped sequences alike.
		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Discard non-clipped sequences." );
		varOption.setCommandParamater( "-c" );
		varOption.setHelpMsg( "Discard non-clipped sequences." );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Discard clipped sequences." );
		varOption.setCommandParamater( "-C" );
		varOption.setHelpMsg( "Discard clipped sequences." );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Report Adapter-Only sequences." );
		varOption.setCommandParamater( "-k" );
		varOption.setHelpMsg( "Report Adapter-Only sequences." );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Keep sequences with unknown (N) nucleotides." );
		varOption.setCommandParamater( "-n" );
		varOption.setHelpMsg( "Keep sequences with unknown (N) nucleotides. default is to discard such sequences." );
		jobDesc.addVariable( varOption );


		VariableDescriptor outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable( outputfolderVar );

		// This runs after every addVariable so the job is initialised from the full option list.
		initJobFromDesc( jobDesc );
	}

	/**
	 * Unlike the splitter, the clipper is given -Q33. The output reuses the input's last
	 * extension, found by the rev, cut, rev step: /data/s2.raw.fastq gives fastq.
	 */
	public void generateCommand( StringBuilder command )
	{
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_CLIPPER_EXE + " -Q33 ";

		// The -o path in the loop is relative, so this cd must be emitted before the loop for the
		// outputs to land in the output folder.
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n" );

		// The output keeps the file name, without folder. For example, /data/s2.raw.fastq
		// becomes s2.raw.fastq.
		String forBody =
// @formatter:off
			"inptFileBaseName=$(hlp_baseName $_File);\n" +
			"inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
			progName + " -i $_File  -o $inptFileBaseName.$inptFileExt " +
					getOptionParamaters() ;
// @formatter:on


		command.append( BashHelper.forEachValue( "_File" , getVariable( INPUT_FASTA_FILE ).$("@"), forBody) );

	}

}
