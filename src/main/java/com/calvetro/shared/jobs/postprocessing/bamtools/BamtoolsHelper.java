/*
 * Holds static helpers shared by samtools-based jobs. Two of them build standalone input
 * descriptors, one for BAM files and one for a reference Fasta, which the caller must add to its
 * own job descriptor. getSamtoolsCmdPrefix supplies the program path that begins a command string.
 * createMpileupOptions adds a fixed set of mpileup options directly into the descriptor it is
 * given. The class keeps no state between calls.
 */
package com.calvetro.shared.jobs.postprocessing.bamtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.VariableBag;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class BamtoolsHelper {

    /**
     * Used as both the variable group and the sub-program name of every option added in
     * createMpileupOptions, which keeps all of them together.
     */
    public final static String Mpileup = "Mpileup";

    /**
     * The descriptor is marked required and declares BAM as an accepted format; it is returned
     * without being added to any job.
     */
    public static VariableDescriptor createInputBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(VariableBag.INPUT_BAM_FILES, VariableType.Files,
                VariableRole.Input);

        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Bam Files");
        varReadInputFile.setHelpMsg("Input Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");

        return varReadInputFile;
    }

    /**
     * Unlike the BAM input, this descriptor is not marked required; when set, its value is passed
     * with the -f flag.
     */
    public static VariableDescriptor createReferenceVar() {
        VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(VariableBag.INPUT_REF_FASTA, VariableType.File,
                VariableRole.Input);

        varReferenceFasta.setVariableName("Input Reference fasta file");
        varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
        varReferenceFasta.setHelpMsg("Reference fasta file.");
        varReferenceFasta.setCommandParamater("-f");

        return varReferenceFasta;
    }

    /**
     * The base path constant and the versioned program name are joined with no separator, and the
     * trailing space lets callers append arguments directly.
     */
    public static String getSamtoolsCmdPrefix() {
        return Constants.PIPELINE_BASE_PATH + "samtools.1.8 ";
    }

    /**
     * Adds ten options in a fixed order: five checkboxes (-B, -6, -A, -E, -x), four integers (-C,
     * -d, -q, -Q) and one file (-l), each with a short flag and a long alternative. One local
     * reference is reused, which works because each descriptor is added to jobDesc before the next
     * one is created. Only -B gets a default value here, set to true; the defaults named in the
     * help texts are not set as descriptor defaults.
     */
    public static void createMpileupOptions(JobDescriptor jobDesc) {

            // Every option is created with the same key string auto, taken as given.
            VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
                    VariableRole.Option);
            optionVar.setVariableName("Disable probabilistic realignment for the computation of base alignment quality (BAQ)");
            optionVar.setHelpMsg(
                    "Disable probabilistic realignment for the computation of base alignment quality (BAQ). BAQ is the Phred-scaled probability of a read base being misaligned. Applying this option greatly helps to reduce false SNPs caused by misalignments.");
            optionVar.setCommandParamater("-B");
            optionVar.setCommandParamaterAlt("--no-BAQ");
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

            // Per the help text, with INT 50 a read with q 10 drops to about sqrt(40/50)*50,
            // roughly 45; a value of 0 turns the adjustment off.
            optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
            optionVar.setVariableName("Coefficient for adjusting Mapping Quality");
            optionVar.setShortHelpMsg("Coefficient for downgrading mapping quality for reads containing excessive mismatches.");
            optionVar.setHelpMsg(
                    "Coefficient for downgrading mapping quality for reads containing excessive mismatches. Given a read with a phred-scaled probability q of being generated from the mapped position, the new mapping quality is about sqrt((INT-q)/INT)*INT. A zero value disables this functionality; if enabled, the recommended value for BWA is 50. Default is 0");
            optionVar.setCommandParamater("-C");
            optionVar.setCommandParamaterAlt("--adjust-MQ");
            optionVar.setVariableGroup(Mpileup);
            optionVar.setSubProgName(Mpileup);
            jobDesc.addVariable(optionVar);

            // The help text says samtools raises this to at least 8000/n, so with four input files
            // any value under 2000 has no effect.
            optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
            optionVar.setVariableName("Read Max Depth");
            optionVar.setShortHelpMsg("At a position, read maximally INT reads per input file.");
            optionVar.setHelpMsg(
                    "At a position, read maximally INT reads per input file. Note that samtools has a minimum value of 8000/n where n is the number of input files given to mpileup. This means the default is highly likely to be increased. Once above the cross-sample minimum of 8000 the -d parameter will have an effect. Default is 250");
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

            // This is the only File-typed option; its help text warns that position lists count
            // from 1, while BED coordinates are 0-based and half-open.
            optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.File, VariableRole.Option);
            optionVar.setVariableName("BED or position list file containing a list of regions");
            optionVar.setHelpMsg(
                    "BED or position list file containing a list of regions or sites where pileup or BCF should be generated. Position list files contain two columns (chromosome and position) and start counting from 1. BED files contain at least 3 columns (chromosome, start and end position) and are 0-based half-open.\nWhile it is possible to mix both position-list and BED coordinates in the same file, this is strongly ill advised due to the differing coordinate systems");
            optionVar.setCommandParamater("-l");
            optionVar.setCommandParamaterAlt("--positions");
            optionVar.setVariableGroup(Mpileup);
            optionVar.setSubProgName(Mpileup);
            jobDesc.addVariable(optionVar);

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

            optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
            optionVar.setVariableName("Disable read-pair overlap detection");
            optionVar.setHelpMsg("Disable read-pair overlap detection");
            optionVar.setCommandParamater("-x");
            optionVar.setCommandParamaterAlt("--ignore-overlaps");
            optionVar.setVariableGroup(Mpileup);
            optionVar.setSubProgName(Mpileup);
            jobDesc.addVariable(optionVar);
    }
}
