/*
 * Builds a bash fragment that, for each selected FASTA/FASTQ input, first writes a statistics
 * table and then plots a nucleotide distribution from that table as a PNG. The constructor puts
 * the required input files variable, a title option and the output folder on a JobDescriptor, then
 * passes it to initJobFromDesc. generateCommand then turns those variables into shell text and
 * appends it to the caller's StringBuilder.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

public class FastxtoolkitFastxNucleotideDistJob extends WorkflowJob {

	private static final String TITLE = "FASTXTOOLKIT: FASTX Nucleotide Distribution";
	private static final String HELP = "FASTX Nucleotide Distribution: FASTA/Q Nucleotide Distribution Plotter";
	private static final String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_nucleotide_distribution_usage\">http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_nucleotide_distribution_usage</a>";
	public static final String JOB_ID = "FASTX_Nucleotide_Distribution";
	public static final String JOB_NAME = TITLE;

	private static final String INPUT_FASTA_FILE = "INPUT_FASTA_FILE"; 
	
	public FastxtoolkitFastxNucleotideDistJob(){
		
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
		var = VariableDescriptor.createDescriptorFor( "auto", VariableType.String, VariableRole.Option);
		var.setVariableName("Title - will be plotted on the graph");
		var.setCommandParamater("-t");
		var.setHelpMsg("Title - will be plotted on the graph");
		jobDesc.addVariable(var);
		
		var = WorkflowJob.createJobOutputFolderVar();
		jobDesc.addVariable(var);
		
		initJobFromDesc(jobDesc);

	}

	@Override
	public void generateCommand(StringBuilder command) {
		String progName = Constants.PIPELINE_FASXTOOLKIT_FASTX_NUCLEOTIDE_DISTRIBUTION_EXE;
		// The cd comes first so the relative outputs below, the _stats.txt table and the .png, are
		// written into the job output folder.
		command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
		
		// $_File is the loop variable named in the forEachValue call below, and hlp_baseName is a
		// shell helper that the generated script calls.
		String forBody = "inptFileBaseName=$(hlp_baseName $_File);"+"\n";
		forBody += "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;"+"\n";
		
		// The plotter reads a fastx_quality_stats table, so the statistics are made first.
		forBody += Constants.PIPELINE_FASXTOOLKIT_FASTX_STATISTICS_EXE + " -Q33 -i $_File -o \"$inptFileBaseName\"_stats.txt;\n";
		// The plotter reads the table that the line before it wrote, so these two commands must
		// keep this order. If hlp_baseName yields reads, this step reads reads_stats.txt and
		// writes reads.png.
		forBody += progName + " -i \"$inptFileBaseName\"_stats.txt " + " -o $inptFileBaseName.png "+getOptionParamaters();
		
		// The loop runs once per input file, so each input gets its own table and plot.
		command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
		
	}

}
