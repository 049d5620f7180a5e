/*
 * Builds a bash loop that runs the statistics tool on each selected FASTA/FASTQ file and writes
 * one table per input into the job output folder, named with the input's base name and a
 * _stats.txt suffix. The constructor declares the required input files and the output folder, then
 * initializes the job, and generateCommand produces the shell text. The nucleotide distribution
 * job writes the same kind of table, under the same name, before plotting it.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxStatisticsJob extends WorkflowJob{

	private static final String TITLE = "FASTXTOOLKIT: FASTX Statistics";
	private static final String HELP = "FASTX Statistics: Generate statistics from FASTA/FASTQ files. If FASTA file is given, only nucleotide distribution is calculated (there's no quality info)";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_statistics_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_statistics_usage</a>";
	public static final String JOB_ID = "FASTX_Stats";
	public static final String JOB_NAME = TITLE;
	
	
	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE"; 
	
	public FastxtoolkitFastxStatisticsJob(){
		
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
		
		var = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(var);
		
		initJobFromDesc(jobDesc);
		

	}

	@Override
	public void generateCommand(StringBuilder command) {
		// -Q33 reads quality characters with an ASCII offset of 33.
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_STATISTICS_EXE + " -Q33 ";
		// The cd comes first so the relative table name is created inside the output folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		
		String forBody = "inptFileBaseName=$(hlp_baseName $_File);"+"\n";
		forBody += "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;"+"\n";
		// The quoted pieces join into one shell word, so base name reads gives reads_stats.txt.
		// The quotes also keep a base name that contains spaces as a single argument.
		forBody += progName + " -i $_File " + " -o "+"\"$inptFileBaseName\""+"\"_stats.txt\" "+getOptionParamaters();
		
		// The loop runs once per input file, so each input produces its own table.
		command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
		
		
	}

}
