/*
 * Registers a workflow job that splits each input FASTA or FASTQ file into smaller files by
 * matching it against barcodes from one barcode file. The constructor declares the required
 * multi-file input, the required single barcode file, six tool options and the output-folder
 * variable. generateCommand emits a bash loop that pipes each input through the splitter. The
 * pieces are named with a prefix that points into the output folder.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxBarcodeSplitterJob extends WorkflowJob
{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Barcode Splitter";
	private static final String HELP  = "FASTX Barcode Splitter: reads FASTA/FASTQ file and splits it into several smaller files based on barcode matching";
	private static final String LINK  = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_barcode_splitter_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_barcode_splitter_usage</a>";

	public static final String	JOB_ID		= "FASTX_Barcode_Splitter";
	public static final String	JOB_NAME	= TITLE;

	/**
	 * Variable keys read back in generateCommand. The input key here is FASTA_FILE, so lookups
	 * must go through these constants and not through the INPUT_FASTA_FILE string that other jobs
	 * use.
	 */
	private static final String	INPUT_FASTA_FILE		= "FASTA_FILE";
	private static final String	INPUT_BARCODE_FILE		= "BARCODE_FILE";

	public FastxtoolkitFastxBarcodeSplitterJob()
	{
		jobName = JOB_NAME;
		jobDesc = new JobDescriptor( JOB_ID );

		jobDesc.setDesc( HELP );
		jobDesc.setRef( LINK );

		VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor( INPUT_FASTA_FILE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input );
		varFasta.isRequired = true;
		varFasta.setVariableName( "FASTA/FASTQ" );
		jobDesc.addVariable( varFasta );

		// This is type File rather than Files because one barcode file serves every input.
		// generateCommand reads it with plain $() instead of the all-values form.
		VariableDescriptor varBarCodeFile = VariableDescriptor.createDescriptorFor( INPUT_BARCODE_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input );
		varBarCodeFile.isRequired = true;
		varBarCodeFile.setVariableName( "BarCode File" );
		jobDesc.addVariable( varBarCodeFile );

		// Each option here is given the literal id "auto", and the options are told apart by the
		// command flag set on each one.
		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Output File suffix" );
		varOption.setCommandParamater( "--suffix" );
		varOption.setHelpMsg( "File suffix. Can be used to specify file extensions" );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Try to match barcodes at the BEGINNING of sequences" );
		varOption.setCommandParamater( "--bol" );
		varOption.setHelpMsg( "Try to match barcodes at the BEGINNING of sequences. (What biologists would call the 5' end, and programmers would call index 0.)" );
		jobDesc.addVariable( varOption );

		// The help text asks for exactly one of --bol and --eol. The constructor offers both as
		// independent checkboxes and leaves that choice to the user.
		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Try to match barcodes at the END of sequences" );
		varOption.setCommandParamater( "--eol" );
		varOption.setHelpMsg( "Try to match barcodes at the END of sequences. (What biologists would call the 3' end, and programmers would call the end of the string.) NOTE: one of --bol, --eol must be specified, but not both." );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Max. number of mismatches allowed" );
		varOption.setCommandParamater( "--mismatches" );
		varOption.setHelpMsg( "Max. number of mismatches allowed. default is 1" );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Exact matches" );
		varOption.setCommandParamater( "--exact" );
		varOption.setHelpMsg( "Same as '--mismatches 0'. If both --exact and --mismatches are specified, '--exact' takes precedence" );
		jobDesc.addVariable( varOption );

		varOption = VariableDescriptor.createDescriptorFor( "auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		varOption.setVariableName( "Allow partial overlap of barcodes" );
		varOption.setCommandParamater( "--partial" );
		varOption.setHelpMsg( "Allow partial overlap of barcodes. (Default is not partial matching)" );
		jobDesc.addVariable( varOption );

		VariableDescriptor outputfolderVar = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable( outputfolderVar );

		// Called last, once the descriptor holds the inputs, options and output folder.
		initJobFromDesc( jobDesc );
	}

	public void generateCommand( StringBuilder command )
	{
		// No -Q33: the splitter copies reads unchanged and refuses that option.
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_BARCODE_SPLITTER_EXE + " ";

		// The cd gives the splitter a fixed working directory. The -prefix argument below also
		// includes the output folder path.
		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n" );

		// Split files are written into the job output folder via the prefix, as <input base name>_<barcode id>
		String forBody = "cat $_File | " + progName + " --bcfile " + getVariable( INPUT_BARCODE_FILE ).$() + " -prefix " +
				getVariable( "JOB_OUTPUT_FOLDER" ).$() + "/$(hlp_baseName $_File)_ " + getOptionParamaters();

		// The input reaches the splitter on standard input through cat, not through an -i flag.
		// Each iteration rereads the same barcode file, so the same barcodes apply to every input.
		// getOptionParamaters() comes after the fixed --bcfile and -prefix arguments.
		command.append( BashHelper.forEachValue( "_File", getVariable( INPUT_FASTA_FILE ).$( "@" ), forBody ) );

	}

}
