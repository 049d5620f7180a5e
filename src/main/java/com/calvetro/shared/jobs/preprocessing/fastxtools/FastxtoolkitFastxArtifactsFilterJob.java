/*
 * Registers a workflow job that runs the FASTX artifacts filter on each input FASTA or FASTQ file.
 * The constructor declares one required multi-file input and the output-folder variable, and no
 * tool options. generateCommand changes into the output folder and emits a bash loop that writes
 * one filtered file per input there.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxArtifactsFilterJob extends WorkflowJob
{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Artifacts Filter";
	private static final String HELP = "FASTX Artifacts Filter: Filter artifacts in FASTA/FASTQ files";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_artifacts_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastx_artifacts_usage</a>";
	public static final String JOB_ID = "FASTX_Artifacts_Filter";
	public static final String JOB_NAME = TITLE;

	/**
	 * Key shared by the constructor and generateCommand; both must use the same string.
	 */
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

	public FastxtoolkitFastxArtifactsFilterJob()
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

		initJobFromDesc( jobDesc );
	}

	public void generateCommand( StringBuilder command )
	{
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_ARTIFACTS_FILTER_EXE + " -Q33 ";

		command.append( "cd " + getVariable( "JOB_OUTPUT_FOLDER" ).$() + "\n" );
		
		// The output keeps the file name, without folder, and its last extension. For
		// example, /data/s1.trim.fq becomes s1.trim.fq.
		String forBody = 
				"inptFileBaseName=$(hlp_baseName $_File);\n" +
				"inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" +
				progName + " -i $_File  -o $inptFileBaseName.$inptFileExt " + 
						getOptionParamaters() ;

		// forEachValue binds each value of the input's $("@") form to _File, the name the body
		// reads as $_File. inptFileExt reverses the path, keeps the first dot-separated field and
		// reverses back, so /data/s1.trim.fq gives fq.
		command.append( BashHelper.forEachValue( "_File" , getVariable( INPUT_FASTA_FILE ).$("@"), forBody) ); 
	}

}
