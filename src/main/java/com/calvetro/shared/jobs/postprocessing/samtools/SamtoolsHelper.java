/*
 * Describes a samtools step of a workflow job as variable descriptors: a required BAM file-list
 * input, a reference FASTA input passed with -f, the executable prefix used to build the command
 * line, and ten mpileup options added to a JobDescriptor. Every option created by
 * createMpileupOptions shares the Mpileup constant as both its group and its sub-program name. The
 * other factory methods return a new descriptor without attaching it to any job.
 */
package com.calvetro.shared.jobs.postprocessing.samtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.VariableBag;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class SamtoolsHelper {
	
	/**
	 * Used as both the variable group and the sub-program name for every mpileup option, so
	 * renaming it moves all ten options together.
	 */
	public static final String Mpileup = "Mpileup" ;
	
	
	/**
	 * Uses the plural Files type, unlike the single File type of the reference input, and
	 * restricts accepted files to the BAM format. It sets no command parameter, whereas the
	 * reference input is passed with -f.
	 */
	public static VariableDescriptor createInputBamFilesVar() {
		//input var
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(VariableBag.INPUT_BAM_FILES, VariableType.Files, VariableRole.Input);
		// Set through the public field rather than a setter; the reference descriptor below leaves
		// this field untouched.
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Bam Files");
		varReadInputFile.setHelpMsg("Input Bam Files.");
		varReadInputFile.addAcceptedFileFormat("BAM");
		return varReadInputFile;
	}
	
	
	
	/**
	 * Returns a single-file input descriptor whose value goes on the command line after -f.
	 */
	public static VariableDescriptor createReferenceVar() {
		VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(VariableBag.INPUT_REF_FASTA, VariableType.File, VariableRole.Input);
		varReferenceFasta.setVariableName("Input Reference fasta file");
		varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
		varReferenceFasta.setHelpMsg("Reference fasta file.");
		varReferenceFasta.setCommandParamater("-f");
		return varReferenceFasta;
	}
	
	
	/**
	 * The executable name is appended to the base path with no separator, so the base path must
	 * already end with one. The trailing space lets callers append arguments directly, e.g. a base
	 * of "/opt/p/" gives "/opt/p/samtools.1.8 ".
	 */
	public static String getSamtoolsCmdPrefix() {   
		return Constants.PIPELINE_BASE_PATH + "samtools.1.8" +" ";
	}
	
	
	/**
	 * Adds ten option descriptors to jobDesc, one after another in a fixed order. Each block
	 * creates a fresh descriptor and sets its name, help text, short and long flag, group and
	 * sub-program before it calls addVariable.
	 */
	public static void createMpileupOptions(JobDescriptor jobDesc) {
		// The null start value is overwritten by the first create call, and the single local is
		// then reused for each later option.
		VariableDescriptor optionVar=null;
		
		// Checked options are on/off flags with no argument; every option here is created with the
		// same "auto" key.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Disable probabilistic realignment for the computation of base alignment quality (BAQ)");
		optionVar.setHelpMsg("Disable probabilistic realignment for the computation of base alignment quality (BAQ). BAQ is the Phred-scaled probability of a read base being misaligned. "
				+ "Applying this option greatly helps to reduce false SNPs caused by misalignments.");
		optionVar.setCommandParamater("-B");
		optionVar.setCommandParamaterAlt("--no-BAQ");
		// The only option in this method given a default value, so it starts switched on; every
		// other option starts with no value.
		optionVar.setDefaultValue("true");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Assume the quality is in the Illumina 1.3+ encoding");
		optionVar.setHelpMsg("Assume the quality is in the Illumina 1.3+ encoding");
		optionVar.setCommandParamater("-6");
		optionVar.setCommandParamaterAlt("--illumina1.3+");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Do not skip anomalous read pairs in variant calling");
		optionVar.setHelpMsg("Do not skip anomalous read pairs in variant calling");
		optionVar.setCommandParamater("-A");
		optionVar.setCommandParamaterAlt("--count-orphans");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		// Int options take a numeric argument after the flag. No default is set here, and the
		// samtools default appears only in the help text.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Coefficient for adjusting Mapping Quality");
		optionVar.setShortHelpMsg("Coefficient for downgrading mapping quality for reads containing excessive mismatches.");
		optionVar.setHelpMsg("Coefficient for downgrading mapping quality for reads containing excessive mismatches. "
				+ "Given a read with a phred-scaled probability q of being generated from the mapped position, "
				+ "the new mapping quality is about sqrt((INT-q)/INT)*INT. A zero value disables this functionality; "
				+ "if enabled, the recommended value for BWA is 50. Default is 0");
		optionVar.setCommandParamater("-C");
		optionVar.setCommandParamaterAlt("--adjust-MQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		
		// As the help text explains, the per-file minimum is 8000/n, so with 4 input files it is
		// 2000 and a value of 250 would be raised to 2000.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Read Max Depth");
		optionVar.setShortHelpMsg("At a position, read maximally INT reads per input file.");
		optionVar.setHelpMsg("At a position, read maximally INT reads per input file. Note that samtools has a minimum value of 8000/n where n is the number of input files given to mpileup."
				+ " This means the default is highly likely to be increased. Once above the cross-sample minimum of 8000 the -d parameter will have an effect. Default is 250");
		optionVar.setCommandParamater("-d");
		optionVar.setCommandParamaterAlt("--max-depth");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Recalculate BAQ on the fly, ignore existing BQ tags ");
		optionVar.setHelpMsg("Recalculate BAQ on the fly, ignore existing BQ tags ");
		optionVar.setCommandParamater("-E");
		optionVar.setCommandParamaterAlt("--redo-BAQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		// A File-typed option whose path follows -l, unlike the main inputs, which have the Input
		// role.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.File, VariableRole.Option);
		optionVar.setVariableName("BED or position list file containing a list of regions");
		optionVar.setHelpMsg("BED or position list file containing a list of regions or sites where pileup or BCF should be generated. "
				+ "Position list files contain two columns (chromosome and position) and start counting from 1. "
				+ "BED files contain at least 3 columns (chromosome, start and end position) and are 0-based half-open.\n"
						+ "While it is possible to mix both position-list and BED coordinates in the same file, this is strongly ill advised due to the differing coordinate systems");
		optionVar.setCommandParamater("-l");
		optionVar.setCommandParamaterAlt("--positions");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		// The minimum mapping quality and minimum base quality options differ only in the case of
		// their short flags, -q and -Q.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Minimum mapping quality for an alignment to be used");
		optionVar.setHelpMsg("Minimum mapping quality for an alignment to be used. Default is 0");
		optionVar.setCommandParamater("-q");
		optionVar.setCommandParamaterAlt("--min-MQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Minimum base quality for a base to be considered");
		optionVar.setHelpMsg("Minimum base quality for a base to be considered. Default is 13");
		optionVar.setCommandParamater("-Q");
		optionVar.setCommandParamaterAlt("--min-BQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		// The last option added, so it comes after all the others in the job's variable order.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionVar.setVariableName("Disable read-pair overlap detection");
		optionVar.setHelpMsg("Disable read-pair overlap detection");
		optionVar.setCommandParamater("-x");
		optionVar.setCommandParamaterAlt("--ignore-overlaps-removal");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
	}
	
}
