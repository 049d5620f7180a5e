/*
 * Describes a TopHat RNA-Seq mapping job for the workflow framework and renders its settings as a
 * bash script. The constructor registers input, option, filter and output descriptors on one
 * JobDescriptor and hands it to initJobFromDesc. It then wires VariablesRule objects that enable
 * fields, or make them required, from checkbox and read-type values. While values are edited,
 * notifyVarValueChanging trims dragged index files to their bowtie prefix, and
 * notifyVarValueChanged keeps the hidden read type in step with whether the reads are paired.
 * generateCommand writes the script in a fixed order: choose or build the genome index, optionally
 * build a transcriptome, name each sample, run tophat per sample in parallel and move its outputs,
 * then index the BAM files; getFilterCheckCommand reads the alignment summaries that script leaves
 * in the output folder and compares each overall rate with a threshold.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.utils.Constants;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * The class declares no instance fields; every setting lives in a descriptor stored under one of
 * the key strings below, so those keys are the only state the constructor, the notify methods and
 * the script builders share.
 */
public class MappingTophatJob2 extends WorkflowJob {

    /**
     * JOB_ID serves both as the JobDescriptor id and, through the constructor, as jobName.
     */
    public static final String JOB_ID = "Tophat";
    public static final String JOB_NAME = "Tophat";
    
    /**
     * Index Inputs
     */
    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    /**
     * Key of the reference FASTA that bowtie2-build indexes when the create-new-index box is
     * ticked; the stored key is INDEX_FASTA_FILE, without the INPUT_ prefix the constant name
     * carries, so lookups by text must use that form.
     */
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    /**
     * Optional name for a newly built index; the script places the index in the FASTA's directory
     * and falls back to the FASTA base name when this is empty.
     */
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    /**
     * Input for an existing Bowtie2 index file.
     */
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    /**
     * Key of the hidden Single-end/Paired-end selection; the constructor and notifyVarValueChanged
     * set it from the reads, and three rules compare it with the exact text Paired-end.
     */
    public static final String INPUT_READS_TYPE = "INPUT_READS_TYPE";
    /**
     * The reads list is stored under INPUT_FILES; the naming loop, the tophat loop and the filter
     * check all iterate over this same list, so the names written in the first loop can be read
     * back in the later ones.
     */
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
    public static final String INPUT_MAPPING_ORIENTATION = "INPUT_MAPPING_ORIENTATION";

    /**
     * The standard-deviation input is stored under INPUT_MAPPING_MIN_INSERT and sent with
     * --mate-std-dev; the key text and the constant name differ, so code looking it up should go
     * through this constant.
     */
    public static final String INPUT_STD_INNER_DISTANCE = "INPUT_MAPPING_MIN_INSERT";
    /**
     * Checkbox sent as --no-discordant; like both inner-distance inputs it is enabled only when
     * the read type is Paired-end.
     */
    public static final String INPUT_REPORT_DISCORDANT_PAIR = "INPUT_REPORT_DISCORDANT_PAIR";
    /**
     * Mean inner distance, stored under INPUT_MAPPING_INSERT_SIZE and sent as --mate-inner-dist.
     */
    public static final String INPUT_MEAN_INNER_DISTANCE = "INPUT_MAPPING_INSERT_SIZE";

    /**
     * Keys of the options that get a stable id of their own; many other options are registered
     * under the shared id auto and are told apart only by their command switch.
     */
    private static final String OPTION_MAX_REALIGN_EDIT_DISTANCE = "MAX_REALIGN_EDIT_DISTANCE";
    private static final String OPTION_MAX_EDIT_DISTANCE = "MAX_EDIT_DISTANCE";
    /**
     * Key of the library-type list, whose three entries carry tophat's own keywords.
     */
    private static final String OPTION_LIBRARY_TYPE = "LIBRARY_TYPE";
    private static final String OPTION_FINAL_READ_MISMATCHES = "FINAL_READ_MISMATCHES";
    private static final String OPTION_USE_BOWTIE_N_MODE = "USE_BOWTIE_N_MODE";
    private static final String OPTION_MIN_ANCHOR_LENGTH = "MIN_ANCHOR_LENGTH";
    private static final String OPTION_SPLICE_MISMATCHES = "SPLICE_MISMATCHES";
    private static final String OPTION_MAXIMUM_INTRON_LENGTH = "MAXIMUM_INTRON_LENGTH";

    private static final String OPTION_MAX_INSERTION_LENGTH = "MAX_INSERTION_LENGTH";
    private static final String OPTION_MAX_DELETION_LENGTH = "MAX_DELETION_LENGTH";

    /**
     * Key of the --max-multihits option, which per its help also caps how many alignments
     * --report-secondary-alignments may add for a read.
     */
    private static final String OPTION_MAXIMUM_NUMBER_OF_ALIGNMENTS = "MAXIMUM_NUMBER_OF_ALIGNMENTS";

    private static final String OPTION_MIN_SEGMENT_INTRON = "MIN_SEGMENT_INTRON";
    private static final String OPTION_MAX_SEGMENT_INTRON = "MAX_SEGMENT_INTRON";
    private static final String OPTION_SEGMENT_MISMATCHES = "SEGMENT_MISMATCHES";
    private static final String OPTION_SEGMENT_LENGTH = "SEGMENT_LENGTH";

    /**
     * Key of the --microexon-search box; per its help it only works for reads of 50bp or longer.
     */
    private static final String OPTION_USE_MICROEXON_SEARCH = "USE_MICROEXON_SEARCH";

    /*
     * Outputs ID's
     */
    public static final String OUTPUT_ACCEPTED_HITS = "OUTPUT_FILES";
    public static final String OUTPUT_JUNCTION_FILE = "OUTPUT_JUNCTION_FILE";
    public static final String OUTPUT_INSERTION_FILE = "OUTPUT_INSERTION_FILE";
    public static final String OUTPUT_DELETION_FILE = "OUTPUT_DELETION_FILE";
    /**
     * Internal string holding the genome index prefix the script settles on; the FASTA check, both
     * tophat commands and the same-reference transcriptome build all read it.
     */
    private static final String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";
       
    /*
     * Options Groups ID's
     */
    private static final String GROUP_TRANSCRIPTOME = "Reference Transcriptome";
    /**
     * Group labels given to setVariableGroup: the transcriptome group collects annotation,
     * junction and indel options, the general group the alignment and quality switches.
     */
    private static final String GROUP_GENERAL = "General";
    
    /**
     * Filters IDs
     */
    public static final String OPTION_RM_FILTER = "OPTION_RM";
    /**
     * Internal, hidden per-sample name list; the naming loop writes one entry per input, and the
     * tophat loop and the filter check read the entries back to build file paths.
     */
    public static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";
    
    /**
     * Checkbox key for building a transcriptome; its rules enable the same-reference box, prefix
     * and folder, keep the existing transcriptome index enabled only while it is false, and make
     * the -G annotation required.
     */
    private static final String OPTION_BUILD_NEW_TRANS = "OPTION_BUILD_NEW_TRANS";
     /**
      * FASTA used to build the transcriptome's own bowtie2 index when the same-reference box is
      * not ticked.
      */
     private static final String OPTION_REF_NEW_TRANS = "OPTION_REF_NEW_TRANS";
     /**
      * Folder that receives the transcriptome index as folder/prefix; the script uses it even when
      * the genome index is reused.
      */
     private static final String OPTION_FODLER_NEW_TRANS = "OPTION_FODLER_NEW_TRANS";
     /**
      * Existing transcriptome index, enabled only while no build is requested.
      */
     private static final String OPTION_TRANS_INDEX = "OPTION_TRANS_INDEX";
    
     /**
      * Transcriptome name; when empty the script derives it from the base name of the -G
      * annotation variable.
      */
     private static final String OPTION_PREFIX_NEW_TRANS="OPTION_PREFIX_NEW_TRANS";
    /**
     * When true the transcriptome build reuses the genome index from OUTPUT_REF_INDEX instead of
     * building a second one.
     */
    private static final String OPTION_NEW_TRANS_SAME_REF ="OPTION_NEW_TRANS_SAME_REF";
    /**
     * Adds every descriptor to jobDesc, calls initJobFromDesc once, and only then creates the
     * rules and checks the reads, since those steps fetch the registered variables with
     * getVariable and getVariableByCMDSwitch.
     */
    public MappingTophatJob2() {
      
        // jobName and the descriptor id are both JOB_ID, Tophat.
        jobName = JOB_ID;

       
        // Every descriptor below is added to this one JobDescriptor, which initJobFromDesc
        // receives once the list is complete.
        jobDesc = new JobDescriptor(JOB_ID);
        
        // Description and citation text are display text for the job; neither script builder in
        // this class reads them.
        jobDesc.setDesc("TopHat is a program that aligns "
                + "RNA-Seq reads to a genome in order to identify exon-exon "
                + "splice junctions.");
        jobDesc.setRef("Trapnell C, Roberts A, Goff L, et al. 2012. Differential "
                + "gene and transcript expression analysis of RNA-seq experiments "
                + "with TopHat and Cufflinks. NatProtoc 7: 562-578."
                + "<a href=\"http://doi.org/10.1038/nprot.2012.016\">doi:10.1038/nprot.2012.016</a>");
          

        
        //======= Inputs 
        
        VariableDescriptor varIndexChioce = VariableDescriptor.createDescriptorFor(INPUT_INDEX_CHOICE, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        // Required checkbox defaulting to false, so a new job starts on the existing-index route;
        // the rules enable INPUT_INDEX_FILE when it is false and the FASTA plus prefix when it is
        // true.
        varIndexChioce.isRequired = true;
        varIndexChioce.setVariableName("Create new index");
        varIndexChioce.setHelpMsg("Use an existing index or create new one from a Fasta File");
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);
        
        // Existing-index file; both it and the FASTA below are marked required, and the choice
        // rules enable the two by opposite checkbox values. notifyVarValueChanging turns a dragged
        // .bt2, .bt2l or .bt file into the index prefix.
        VariableDescriptor varUsedIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVariableName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing index .bt2 or .bt2l extensions");
        varUsedIndexFile.setHelpMsg("Bowtie2 Index files end with bt2 or bt2l extensions and are build by bowtie2-build program.");
        jobDesc.addVariable(varUsedIndexFile);
        
        VariableDescriptor varIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FASTA_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVariableName("Input Ref Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
        varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
        jobDesc.addVariable(varIndexFile);
        
        VariableDescriptor varIndexFilePrefix = VariableDescriptor.createDescriptorFor(INPUT_INDEX_PREFIX, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        varIndexFilePrefix.setVariableName("Prefix");
        // The prefix is joined onto the FASTA's directory, so prefix hg with /ref/genome.fa gives
        // the index prefix /ref/hg.
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);

        // A FileList may hold single files or pairs; its getIsPairedFiles answer sets the read
        // type, and the script's batch helpers receive separate text for single and paired
        // entries.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input File");
        varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);        
        varReadInputFile.setHelpMsg("Input Fastq files to map.");
        varReadInputFile.setIsTracked(true);    
        jobDesc.addVariable(varReadInputFile);
         
        
        // Enabled only for Paired-end; the help example works out as 300 - 2 x 50 = 200 for 300bp
        // fragments with 50bp ends.
        VariableDescriptor varMeanInnerDistance = VariableDescriptor.createDescriptorFor(INPUT_MEAN_INNER_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Input);
        varMeanInnerDistance.setVariableName("Mean Inner Distance between Mate Pairs");
        varMeanInnerDistance.setHelpMsg("This is the expected (mean) inner distance between mate pairs."
                + "For, example, for paired end runs with fragments selected at 300bp, where each end is 50bp, "
                + "you should set the mean value to be 200. The default is 50bp.");
        varMeanInnerDistance.setCommandParamater("--mate-inner-dist");
        jobDesc.addVariable(varMeanInnerDistance);
        
        VariableDescriptor varStdInnerDistance = VariableDescriptor.createDescriptorFor(INPUT_STD_INNER_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Input);
        varStdInnerDistance.setVariableName("Std. Dev for Distance between Mate Pairs");
        varStdInnerDistance.setHelpMsg("The standard deviation for the distribution on inner distances between mate pairs.");
        varStdInnerDistance.setCommandParamater("--mate-std-dev");
        jobDesc.addVariable(varStdInnerDistance);

        
        VariableDescriptor varReportDiscordantPair = VariableDescriptor.createDescriptorFor(INPUT_REPORT_DISCORDANT_PAIR, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        varReportDiscordantPair.setVariableName("Report only concordant mappings.");
        varReportDiscordantPair.setCommandParamater("--no-discordant");
        jobDesc.addVariable(varReportDiscordantPair);

   
        
        // Hidden, defaulting to index 0, Single-end; the two option texts must stay exactly
        // Single-end and Paired-end because the rules and notifyVarValueChanged compare and assign
        // those literals.
        SelectionListVariableDescriptor varShortReadsType = VariableDescriptor.SelectionList(INPUT_READS_TYPE, VariableDescriptor.VariableRole.Input);
        varShortReadsType.isRequired = true;    
        varShortReadsType.addOptionValue("Single-end");
        varShortReadsType.addOptionValue("Paired-end");
        varShortReadsType.setVariableName("Reads Input Type");
        varShortReadsType.setDefaultIndexValue(0);
        varShortReadsType.setGUIVisible(false); 
        jobDesc.addVariable(varShortReadsType);
        
        
        // The script reads the output folder back through the key JOB_OUTPUT_FOLDER into the shell
        // variable outputFolder, which every later step and the filter check rely on.
        VariableDescriptor outputfolderVar = createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar); 
        
        //--================ Options 
               
        VariableDescriptor varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        // Annotation file under id auto with switches -G and --GTF; because the id is shared,
        // generateCommand and the required rule find it with getVariableByCMDSwitch("-G"), so that
        // switch text must not change.
        varOptions.setVariableName("Genome Reference annotations GTF/GFF3");
        varOptions.setHelpMsg("Supply TopHat with a set of gene model annotations and/or known"
                + " transcripts, as a GTF 2.2 or GFF3 formatted file. If this option is "
                + "provided, "
                + "TopHat will first extract the transcript sequences and use Bowtie to "
                + "align reads to "
                + "this virtual transcriptome first. Only the reads that do not fully map "
                + "to the "
                + "transcriptome will then be mapped on the genome. The reads that did map "
                + "on the "
                + "transcriptome will be converted to genomic mappings (spliced as needed)"
                + " and merged "
                + "with the novel mappings and junctions in the final tophat output.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("-G");
        varOptions.setCommandParamaterAlt("--GTF");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);


        // Build checkbox with no command switch of its own; the script compares its value with the
        // string true before emitting the transcriptome build.
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_BUILD_NEW_TRANS, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Build New Transcriptome");
         varOptions.setHelpMsg("To build new Transcriptome provide reference Fasta File and Path to build the Transcriptome.");
            varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
       
        jobDesc.addVariable(varOptions);
        
         varOptions = VariableDescriptor.createDescriptorFor(OPTION_NEW_TRANS_SAME_REF, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Same as Input reference index Options");
         varOptions.setHelpMsg("Use refenernece index or fasta file provided in the input section.");
            varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
            // Defaults to false, so a build normally indexes OPTION_REF_NEW_TRANS separately;
            // ticking it points the build at the genome index prefix instead.
            varOptions.setDefaultValue("false");       
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_REF_NEW_TRANS, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        // Required, but enabled only while the same-reference box is false.
        varOptions.isRequired = true;
        varOptions.setVariableName("Transcriptome Reference Fasta file");
         varOptions.setHelpMsg("Reference Fasta file to build a new Transcriptome.");
            varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_FODLER_NEW_TRANS, VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Option);
        // Required and enabled whenever a build is requested, because the transcriptome index path
        // is always formed as this folder plus the prefix, even when the genome index is reused.
        varOptions.isRequired = true;
        varOptions.setVariableName("Output Folder for the Transcriptome");
         varOptions.setHelpMsg("Folder to build the new Transcriptome.");
            varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_PREFIX_NEW_TRANS, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Prefix for the Transcriptome");
         varOptions.setHelpMsg("Default same as the reference annotations  gtf or gff file used to build the Transcriptome");
            // Like the index prefix this is a bare name; an empty value makes the script derive
            // the transcriptome name from the -G variable.
            varOptions.setIsFileName(true);
            varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_TRANS_INDEX, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Transcriptome index path");
        varOptions.setShortHelpMsg("Drag any of the transcriptome file  prefix.fa, prefix.gff or prefix.*.bowtie index files ");
         varOptions.setHelpMsg("Path for Transcriptome index that contains transcriptome data. Drag any of the transcriptome file  prefix.fa, prefix.gff or prefix.*.bowtie index files ");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--transcriptome-index");
        // The = separator gives the form --transcriptome-index=/t/known rather than a
        // space-separated value; notifyVarValueChanging trims a dragged .fa, .gff, .bt2 or similar
        // file to that prefix.
        varOptions.setCommandParamaterSep("=");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
         
        // From here many options share the id auto and none of them is looked up by key in this
        // class; each needs a distinct switch if it is ever to be found with
        // getVariableByCMDSwitch.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Only align the reads to the transcriptome and report only those mappings as genomic mappings");
        varOptions.setHelpMsg("Used with when Reference transcriptome is provided -G/--transcriptome-index options");
        varOptions.setDefaultValue("");
        // Switch -T limits reporting to transcriptome mappings; the help ties it to -G or
        // --transcriptome-index being set.
        varOptions.setCommandParamater("-T");
        varOptions.setCommandParamaterAlt("--transcriptome-only");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum number of mappings allowed for a read, when aligned to the transcriptome.");
        varOptions.setHelpMsg("Any reads found with more then this number of mappings will be discarded. Used with when Reference transcriptome is provided -G/--transcriptome-index options");
        varOptions.setCommandParamater("-x");
        varOptions.setCommandParamaterAlt("--transcriptome-max-hits");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
         varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("First align the reads to the whole genome in order to determine and exclude multi-mapped reads.");
        varOptions.setHelpMsg("When mapping reads on the transcriptome, some repetitive or low complexity reads that would be discarded in the context of the genome may appear to align to the transcript sequences and thus may end up reported as mapped to those genes only. This option directs TopHat to first align the reads to the whole genome in order to determine and exclude such multi-mapped reads (according to the value of the -g/--max-multihits option).");
        varOptions.setDefaultValue("");
        // Switch -M prefilters multi-mapped reads against the whole genome, using the
        // --max-multihits limit registered in the general group.
        varOptions.setCommandParamater("-M");
        varOptions.setCommandParamaterAlt("--prefilter-multihits");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Raw junctions file");
        varOptions.setHelpMsg("Supply TopHat with a list of raw junctions. Junctions are specified one per line, in a tab-delimited format. Records look like:\n" +
            "<chrom> <left> <right> <+/->\n" +
            "left and right are zero-based coordinates, and specify the last character of the left sequenced to be spliced to the first character of the right sequence, inclusive. "
            + "That is, the last and the first positions of the flanking exons.\n" +
            "You can convert junctions.bed (one of the TopHat outputs) to this format using \"bed to juncs\" tool from preprocessing menu");
        // Raw junctions file sent with -j; the help text gives its tab-delimited record layout.
        varOptions.setCommandParamater("-j");
        varOptions.setCommandParamaterAlt("--raw-juncs");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Only look for reads across junctions indicated in the supplied GFF or junctions file.");
        varOptions.setHelpMsg("Only look for reads across junctions indicated in the supplied GFF "
                + "or junctions file. Ignored if no "
                + "Raw junctions(-j) and enome Reference annotations(-G) provided.");
        // Per its help, --no-novel-juncs only has an effect together with -j or -G.
        varOptions.setCommandParamater("--no-novel-juncs");  
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
         varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("--no-gtf-juncs");  
        varOptions.setHelpMsg("--no-gtf-juncs.");
        // Checkbox whose label, help and switch are all the raw --no-gtf-juncs text.
        varOptions.setCommandParamater("--no-gtf-juncs");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
        
        
        
         varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Supply TopHat with a list of insertions with respect to the reference");
        varOptions.setHelpMsg("Supply TopHat with a list of insertions with respect to the reference.  Indels are specified one per line, in a tab-delimited format, identical to that of junctions. "
                + "Records are formatted as follows:\n" +
                "<chrom> <left> <dummy> <inserted sequence>\n" +
                "left is zero-based coordinate and dummy can be set to the same value as left."
                + " For instance:\n\n" +
                "chr1 17491 17491 CA\n" +
                "means that the two base pairs \"CA\" are inserted between 17490 and 17491 "
                + "of the reference genome.");
        // Insertion and deletion files share the junction record layout; the checkbox after them,
        // --no-novel-indels, restricts indel search to these files.
        varOptions.setCommandParamater("--insertions");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Supply TopHat with a list of deletions with respect to the reference");
        varOptions.setHelpMsg("Supply TopHat with a list of deletions with respect to the reference.  "
                + "Indels are specified one per line, in a tab-delimited format, identical to that of junctions. "
                + "Records are formatted as follows:\n" +
                "<chrom> <left> <right>\n" +
                "left and right are zero-based coordinates, and specify the last character "
                + "of the left sequenced to be spliced to the first character of the right"
                + " sequence, inclusive. For example:\n" +
                "chr1 20564 20567\n" +
                "means that two base pairs located at 20565 and 20566 are deleted"
                + " in the sequenced genome.");
        varOptions.setCommandParamater("--deletions");
         varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
         
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Only look for reads across indels in the supplied indel file, or disable indel detection when no file has been provided.");
        varOptions.setHelpMsg("Only look for reads across indels in the supplied indel file,"
                + " or disable indel detection when no file has been provided.");
        varOptions.setCommandParamater("--no-novel-indels");       
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        
       
        //-- General 
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_FINAL_READ_MISMATCHES, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        // Switch --read-mismatches; the defaults quoted in the general-group help texts are
        // tophat's own, since these descriptors set no numeric default.
        varOptions.setVariableName("Max Read mismatches");
        varOptions.setHelpMsg(" Final read alignments having more than these many mismatches are discarded."
                + " The default is 2.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--read-mismatches");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        // Switch --read-gap-length; alignments whose total gap length exceeds it are discarded by
        // tophat.
        varOptions.setVariableName("Max read gap length");
        varOptions.setHelpMsg(" Final read alignments having more than these many total length of gaps are discarded."
                + " The default is 2. ");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--read-gap-length");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAX_EDIT_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max edit distance");
        varOptions.setHelpMsg("Final read alignments having more than these many edit distance are discarded."
                + " The default is 2.");
        
        varOptions.setCommandParamater("--read-edit-dist");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        // Lower values make tophat realign more already-mapped reads; the help describes 0 as
        // realigning all of them.
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAX_REALIGN_EDIT_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max realign edit distance");
        varOptions.setHelpMsg("Some of the reads spanning multiple exons may be mapped incorrectly as a"
                + " contiguous alignment to the genome even though the correct alignment should"
                + " be a spliced one - this can happen in the presence of processed pseudogenes "
                + "that are rarely (if at all) transcribed or expressed. This option can direct"
                + " TopHat to re-align reads for which the edit distance of an alignment obtained"
                + " in a previous mapping step is above or equal to this option value. If you set"
                + " this option to 0, TopHat will map every read in all the mapping steps (transcriptome "
                + "if you provided gene annotations, genome, and finally splice variants detected by TopHat), "
                + "reporting the best possible alignment found in any of these mapping steps. This may greatly"
                + " increase the mapping accuracy at the expense of an increase in running time. The default "
                + "value for this option is set such that TopHat will not try to realign reads already mapped in earlier"
                + " steps.");
        varOptions.setCommandParamater("--read-realign-edit-dist");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
         varOptions = VariableDescriptor.createDescriptorFor(OPTION_MIN_ANCHOR_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        // Switch --min-anchor-length; the help gives 3 as its lowest value and 8 as tophat's
        // default.
        varOptions.setVariableName("Min Anchor length (at least 3)");
        varOptions.setHelpMsg("TopHat will report junctions spanned by reads with at least this "
                + "many bases on each side of the junction. Note that individual spliced alignments "
                + "may span a junction with fewer than this many bases on one side. However, every "
                + "junction involved in spliced alignments is supported by at least one read with this many "
                + "bases on each side. This must be at least 3 and the default is 8.");
 
        varOptions.setCommandParamater("--min-anchor-length");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
         varOptions = VariableDescriptor.createDescriptorFor(OPTION_SPLICE_MISMATCHES, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max Splice Mismatches");
        varOptions.setHelpMsg("The maximum number of mismatches that may appear in the \"anchor\" "
                + "region of a spliced alignment. The default is 0.");
 
        varOptions.setCommandParamater("--splice-mismatches");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Min intron length");
        varOptions.setHelpMsg(" The minimum intron length. TopHat will ignore donor/acceptor pairs"
                + " closer than this many bases apart. The default is 70. ");
        // Together with --max-intron-length below, this bounds how far apart donor and acceptor
        // sites may be.
        varOptions.setCommandParamater("--min-intron-length");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAXIMUM_INTRON_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum intron length");
        varOptions.setHelpMsg("The maximum intron length. When searching for junctions ab "
                + "initio, TopHat will ignore donor/acceptor pairs farther than this many bases "
                + "apart, except when such a pair is supported by a split segment alignment of a "
                + "long read. The default is 500000.");
   
        varOptions.setCommandParamater("--max-intron-length");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        

       // Insertion and deletion lengths are held in final locals rather than the reused
       // varOptions, but are registered the same way as the other Int switches.
       final VariableDescriptor varOptions_OPTION_MAX_INSERTION_LENGTH = VariableDescriptor.createDescriptorFor(OPTION_MAX_INSERTION_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions_OPTION_MAX_INSERTION_LENGTH.setVariableName("Max insertion length");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setHelpMsg("The maximum insertion length. The default is 3.");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setCommandParamater("--max-insertion-length");
          varOptions_OPTION_MAX_INSERTION_LENGTH.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions_OPTION_MAX_INSERTION_LENGTH);
        
         final VariableDescriptor varOptions_OPTION_MAX_DELETION_LENGTH = VariableDescriptor.createDescriptorFor(OPTION_MAX_DELETION_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions_OPTION_MAX_DELETION_LENGTH.setVariableName("Max deletion length");
        varOptions_OPTION_MAX_DELETION_LENGTH.setHelpMsg("The maximum deletion length. The default is 3.");
        varOptions_OPTION_MAX_DELETION_LENGTH.setCommandParamater("--max-deletion-length");
          varOptions_OPTION_MAX_DELETION_LENGTH.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions_OPTION_MAX_DELETION_LENGTH);
        
        
       

        
        
       // Each entry passes the same keyword as its first two arguments, so fr-unstranded,
       // fr-firststrand or fr-secondstrand stays intact whichever argument serves as the value
       // sent with --library-type.
       final SelectionListVariableDescriptor varOptionsSelectionList = VariableDescriptor.SelectionList(OPTION_LIBRARY_TYPE, VariableDescriptor.VariableRole.Option);
        varOptionsSelectionList.setVariableName("Library Type");

        
      
        varOptionsSelectionList.addOptionValue("fr-unstranded", "fr-unstranded", "Reads from the left-most end of the fragment (in transcript coordinates) map to the transcript strand, and "
                + "the right-most end maps to the opposite strand. Examples:"
                + "- Standard Illumina");
        
        varOptionsSelectionList.addOptionValue("fr-firststrand", "fr-firststrand","Same as fr-unstranded except it enforces the rule that the right-most end of the fragment (in transcript coordinates) "
                + "is the first sequenced (or only sequenced for single-end reads). Equivalently, it is assumed that"
                + " only the strand generated during first strand synthesis is sequenced. Examples:"
                + "- dUTP, NSR, NNSR");
        varOptionsSelectionList.addOptionValue("fr-secondstrand", "fr-secondstrand", "Same as fr-unstranded except it enforces the rule that the left-most end of the fragment (in "
                + "transcript coordinates) is the first sequenced (or only sequenced for single-end reads). Equivalently, it is assumed that only the strand generated during second strand synthesis is sequenced. Examples:"
                + "- Directional Illumina (Ligation), Standard SOLiD");
                
        varOptionsSelectionList.setHelpMsg("The default is unstranded (fr-unstranded). If either fr-firststrand or fr-secondstrand is specified,"
                + " every read alignment will have an XS attribute tag. Consider supplying library"
                + " type options to select the correct RNA-seq protocol.");
        varOptionsSelectionList.setCommandParamater("--library-type");
          varOptionsSelectionList.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptionsSelectionList);
        
         // Checkbox for --bowtie-n, defaulting to false.
         varOptions = VariableDescriptor.createDescriptorFor(OPTION_USE_BOWTIE_N_MODE, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Use bowtie -n mode");
        varOptions.setHelpMsg("TopHat uses \"-v\" in Bowtie for initial read mapping (the default), "
                + "but with this option, \"-n\" is used instead. Read segments are always mapped using \"-v\" option.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--bowtie-n");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // Switch --bowtie1 changes tophat's aligner, but the index steps in generateCommand call
        // bowtie2-build and bowtie2-inspect regardless of this box.
        varOptions.setVariableName("Use bowtie1");
        varOptions.setHelpMsg("Uses Bowtie1 instead of Bowtie2. If you use colorspace reads, "
                + "you need to use this option as Bowtie2 does not support colorspace reads.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--bowtie1");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        
        // The quality-encoding boxes that follow, --solexa-quals, --solexa1.3-quals, --quals,
        // --integer-quals and --color, all default to false.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Use the Solexa scale for quality values in FASTQ files");
        varOptions.setHelpMsg("Use the Solexa scale for quality values in FASTQ files.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--solexa-quals");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Use the Solexa scale for Illumina GA pipeline version 1.3");
        varOptions.setHelpMsg("As of the Illumina GA pipeline version 1.3, quality scores are encoded in Phred-scaled base-64. Use this option for FASTQ files from pipeline 1.3 or later.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--solexa1.3-quals");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

       
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Use Separated quality value files");
        varOptions.setHelpMsg(" Separate quality value files - colorspace read files (CSFASTA) come with separate qual files.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--quals");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        
         varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Quality values are space-delimited integer values");
        varOptions.setHelpMsg("Quality values are space-delimited integer values, this becomes default when you specify -C/--color.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--integer-quals");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Colorspace reads");
        varOptions.setHelpMsg("Colorspace reads, note that it uses a colorspace bowtie index");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--color");
          varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

      
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_USE_MICROEXON_SEARCH, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Use Microexon Search");
        varOptions.setHelpMsg("With this option, the pipeline will attempt to find alignments incident to micro-exons. Works only for reads 50bp or longer.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--microexon-search");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        // Default text is empty; per its help tophat's own limit is 20, and the same value caps
        // secondary alignments when --report-secondary-alignments is ticked.
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAXIMUM_NUMBER_OF_ALIGNMENTS, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum number of alignments to be allowed");
        varOptions.setHelpMsg("Instructs TopHat to allow up to this many alignments to the reference for a given"
                + " read, and choose the alignments based on their alignment scores if there are more than "
                + "this number. The default is 20 for read mapping. Unless you use --report-secondary-"
                + "alignments, TopHat will report the alignments with the best alignment score. If there are more alignments with the same score than this number, TopHat will randomly report only this many alignments. In case of using --report-secondary-alignments, TopHat will try to report alignments up to this option value, and TopHat may randomly output some of the alignments with the same score to meet this number.");
  
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--max-multihits");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
       
        // Off by default; when ticked, --max-multihits caps the extra alignments reported.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Report secondary alignments");
        varOptions.setHelpMsg("By default TopHat reports best or primary alignments based on "
                + "alignment scores (AS). Use this option if you want to output additional or "
                + "secondary alignments  (up to 20 alignments will be reported this way, this limit "
                + "can be changed by using the -g/--max-multihits option above).");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--report-secondary-alignments");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Disables the coverage based search for junctions. ");
        varOptions.setHelpMsg("Disables the coverage based search for junctions.");
        varOptions.setCommandParamater("--no-coverage-search");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
         varOptions = VariableDescriptor.createDescriptorFor(OPTION_MIN_SEGMENT_INTRON, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Minimum intron length that may be found during split-segment");
        varOptions.setHelpMsg("The minimum intron length that may be found during split-segment "
                + "search. The default is 50.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--min-segment-intron");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
         varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAX_SEGMENT_INTRON, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum intron length that may be found during split-segment");
        varOptions.setHelpMsg("The maximum intron length that may be found during split-segment"
                + " search. The default is 500000.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--max-segment-intron");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
          // Switch --segment-mismatches applies to each independently mapped segment, whose
          // minimum length --segment-length sets below.
          varOptions = VariableDescriptor.createDescriptorFor(OPTION_SEGMENT_MISMATCHES, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Number of mismatches allowed in each segment alignment");
        varOptions.setHelpMsg("Read segments are mapped independently, allowing up to this many "
                + "mismatches in each segment alignment. The default is 2.");
       
        varOptions.setCommandParamater("--segment-mismatches");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_SEGMENT_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Minimum length of read segments");
        varOptions.setHelpMsg("Each read is cut up into segments, each at least this long. These"
                + " segments are mapped independently. The default is 25.");
        varOptions.setCommandParamater("--segment-length");
         varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions); 
        

        
        //======= Filters
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_RM_FILTER, VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        // RM filter threshold in percent, stored as a Double with default 80; it has no command
        // switch and is read only by getFilterCheckCommand, which also falls back to 80 if the
        // value is empty.
        varOptions.setVariableName("Overall alignment rate");
        varOptions.setHelpMsg("Min overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of The mapper. Only used for pipeline managment and tracking. Default 80");
        varOptions.setDefaultValue("80");
        jobDesc.addVariable(varOptions);
        
      
       //========= Output
        
        VariableDescriptor outputVarLibraryName = VariableDescriptor.createDescriptorFor(OUTPUT_LIBRARY_NAMES, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Internal);
        // Hidden internal list; the naming loop in the script fills entry $_i with each sample's
        // output name.
        outputVarLibraryName.setVariableName("Library Names");
        outputVarLibraryName.setHelpMsg("Library Names");
        outputVarLibraryName.setGUIVisible(false);
        jobDesc.addVariable(outputVarLibraryName);
        
        VariableDescriptor outputVarAcceptedHits = VariableDescriptor.createDescriptorFor(OUTPUT_ACCEPTED_HITS, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        // Output BAM list; the naming loop sets entry $_i to outputFolder/name.bam, the path the
        // tophat loop moves accepted_hits.bam to and the samtools step indexes.
        outputVarAcceptedHits.isRequired = true;
        outputVarAcceptedHits.setVariableName("accepted_hits.bam");
        outputVarAcceptedHits.setHelpMsg("A list of read alignments in BAM format.");    
        jobDesc.addVariable(outputVarAcceptedHits);
          
         
        // Internal value that the script sets to the genome index prefix and later steps read.
        VariableDescriptor outputRefIndex = VariableDescriptor.createDescriptorFor(OUTPUT_REF_INDEX, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Internal);
        outputRefIndex.setVariableName("REF Index");
        outputRefIndex.setHelpMsg("Ref Index");
        jobDesc.addVariable(outputRefIndex);
        
         

        // All descriptors are added before this call and all variable lookups come after it; the
        // rules and the paired check below depend on that order.
        initJobFromDesc(jobDesc);
       
        //=========== Logic
        
        new VariablesRule(
                getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), 
                VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        
        // The three choice rules split on the checkbox: false enables the existing-index file,
        // true enables the FASTA and the prefix, so the two routes are enabled by opposite values.
        new VariablesRule(
                getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), 
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        
         new VariablesRule(
                getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), 
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

        // At construction the read type is set to Paired-end only when the list already holds
        // pairs; otherwise the Single-end default stays. notifyVarValueChanged repeats the check
        // on each change.
        if (((FileListVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) {
            this.getVariable(INPUT_READS_TYPE).setValue("Paired-end");
        }

        // Mean distance, standard deviation and --no-discordant are enabled only when the read
        // type text equals Paired-end, which is why the hidden selection must be kept current.
        new VariablesRule(
                getVariable(INPUT_READS_TYPE), getVariable(INPUT_MEAN_INNER_DISTANCE), 
                VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end"); 
        new VariablesRule(
                getVariable(INPUT_READS_TYPE), getVariable(INPUT_STD_INNER_DISTANCE), 
                VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end"); 
        new VariablesRule(
                getVariable(INPUT_READS_TYPE), getVariable(INPUT_REPORT_DISCORDANT_PAIR), 
                VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end"); 


         // The same-reference box is enabled only while a build is requested.
         new VariablesRule(
                getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_NEW_TRANS_SAME_REF), 
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        
        
       
         // The transcriptome FASTA depends only on the same-reference box: false enables it, true
         // leaves the genome index as the build reference.
         new VariablesRule(
                getVariable(OPTION_NEW_TRANS_SAME_REF), getVariable(OPTION_REF_NEW_TRANS), 
                VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        
         // Prefix and folder follow the build box; the folder is needed even when the genome index
         // is reused, because the transcriptome index path is formed from it.
         new VariablesRule(
                getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_PREFIX_NEW_TRANS), 
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        
         new VariablesRule(
                getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_FODLER_NEW_TRANS), 
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
         
          // The existing transcriptome index is enabled only while no build is requested, so a
          // build and an existing index are offered by opposite values.
          new VariablesRule(
                getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_TRANS_INDEX), 
                VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        
        // Building requires annotations: ticking the build box makes the -G file required, and the
        // script passes that file to tophat -G during the build.
        new VariablesRule(
                getVariable(OPTION_BUILD_NEW_TRANS), getVariableByCMDSwitch("-G"), 
                VariablesRule.Condition.True, VariablesRule.Action.SetToRequired, true);

        
    } 

  
    
       /**
        * Only the reads key is handled, setting the read type to Paired-end or Single-end from
        * getIsPairedFiles. Any exception is printed to standard error and the method returns true
        * in every case, so callers always see true.
        */
       @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        try {
            
            // Unlike the constructor, this also sets Single-end, so replacing pairs with single
            // files switches the hidden type back and the paired-only inputs lose their enabling
            // condition.
            if (varKey.equals(INPUT_FASTQ_FILE)) { 
                
                if (((FileVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) {
                    this.getVariable(INPUT_READS_TYPE).setValue("Paired-end");
                }else{
                     this.getVariable(INPUT_READS_TYPE).setValue("Single-end");
                    }
              
            }
 
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
        return true;
            
        
    }

    /**
     * Turns a dragged index file into the prefix that bowtie2 and tophat expect and returns it in
     * place of the value; other keys, and names whose extension does not match, come back
     * unchanged. Exceptions are caught, reported on standard output with the key and job id, and
     * the original value is returned.
     */
    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        try {
           if(varKey.equals(INPUT_INDEX_FILE)) {
                String refIndex = value;
                // The extension is compared with its leading dot included, as in .bt2, and is
                // echoed to standard output.
                String ext = FilenameUtils.getExtension(refIndex);
                System.out.println(ext);
                // Two getBasename calls drop the extension and the numbered part, so
                // /data/hg.1.bt2 gives hg.1 and then hg. A reverse file such as hg.rev.1.bt2 still
                // ends in .rev after two calls, so a third call removes it and forward and reverse
                // files both yield hg.
                if(ext!=null && (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l") )) {
                   String raw = FilenameUtils.getBasename(refIndex, true);
                   raw = FilenameUtils.getBasename(raw, true);    
                   String ext2 = FilenameUtils.getExtension(raw, true);
                   if( ext2!=null && ext2.equals(".rev")) {
                       raw = FilenameUtils.getBasename(raw, true); 
                   }
                   // Commons IO getPath returns the directory without its leading prefix, data/
                   // for /data/hg.1.bt2, so a slash is put back to give /data/hg.
                   String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                   return "/"+path+raw;
                  
                } else {
                    // For any other extension the value is kept as typed; only a warning is
                    // attached to the variable.
                    getVariable(INPUT_INDEX_FILE).setWarning("May not be a Bowtie Index File.");
                }
            }
           
             // For transcriptome files, .fa, .gff and .ver lose one extension, so /t/known.fa
             // becomes /t/known; .bt2, .bt2l and .tlst lose two, so /t/known.1.bt2 also becomes
             // /t/known. The .rev step and path rebuild match the genome case, and unmatched
             // extensions return the value with no warning.
             if(varKey.equals(OPTION_TRANS_INDEX)) {
                String refIndex = value;
                String ext = FilenameUtils.getExtension(refIndex);
                System.out.println(ext);
                if(ext!=null && (ext.equals(".bt2") || ext.equals(".bt2l") ||ext.equals(".fa") ||ext.equals(".gff") ||ext.equals(".tlst") ||ext.equals(".ver") )) {
                   String raw = FilenameUtils.getBasename(refIndex, true);
                   if(ext.equals(".bt2") || ext.equals(".bt2l") || ext.equals(".tlst")) raw = FilenameUtils.getBasename(raw, true);    
                   String ext2 = FilenameUtils.getExtension(raw, true);
                   if( ext2!=null && ext2.equals(".rev")) {
                       raw = FilenameUtils.getBasename(raw, true); 
                   }
                   String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                   return "/"+path+raw;
                }
            }
           
        } catch (Exception ex) {
            System.out.println("notifyVarValueChanging Error in " + varKey +"  "+ this.getJobDescID());
        }
        
        // Reached for every key other than the two index keys, for unmatched extensions, and after
        // a caught exception.
        return value;
    }

    
    
    /**
     * Appends the script in dependency order: the index step sets the OUTPUT_REF_INDEX shell
     * variable, the transcriptome step may read it, the naming loop fills library names and BAM
     * paths, the parallel tophat loop reads those names, and samtools indexing reads the BAM
     * paths. Reordering these appends would leave shell variables unset when later steps read
     * them.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {
        // ==== Index   
        final String outputIndexFile = getVariable(OUTPUT_REF_INDEX).getBashVarName();
        
        // This append picks the genome index; the next one acts only when the build box equals
        // true, setting transcriptPrefix, pointing transRef at the genome index or at a fresh
        // bowtie2 index of OPTION_REF_NEW_TRANS under folder/prefix, storing the option string
        // plus --transcriptome-index in ${jobId}_oa_all, and running tophat with -G, that index
        // path and transRef but no read files.
        builder.append(BashHelper.If(BashConditions.Equal(getVariable(INPUT_INDEX_CHOICE), "true"))

                .Then("_baseDir=$(dirname \"" + getVariable(INPUT_INDEX_FASTA_FILE).$() +"\")\n"
                        + "inputIndexFileBaseName=" + BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE)) + "" + outputIndexFile + "=\"${_baseDir}/${inputIndexFileBaseName}\"\n"
                        + BashHelper.If(BashConditions.notEmptyStr(getVariable(INPUT_INDEX_PREFIX))).Then(outputIndexFile + "=\"${_baseDir}/" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n") 
                + "prefixOption=\"${" + outputIndexFile + "}\"\n"
                + BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$(), Constants.PIPELINE_BASE_PATH + "bowtie2-build -q  " + getVariable(INPUT_INDEX_FASTA_FILE).$() + " ${prefixOption} ","bowtie2-build Reference Index")
                )
                .Else(outputIndexFile + "=\""+getVariable(INPUT_INDEX_FILE).$() +"\"\n")                
            
        );
       // if it should build the transcriptome
         builder.append(BashHelper.IF(BashConditions.Equal(getVariable(OPTION_BUILD_NEW_TRANS),"true"),
                 "printf \"Buidling transcriptome ........ \\n\\n\" \n"
                       + BashHelper.IF("[ -z \"" + getVariable(OPTION_PREFIX_NEW_TRANS).$() + "\" ]", "transcriptPrefix=" + BashHelper.getBaseName(getVariableByCMDSwitch("-G").getBashVarName()) + " \n",  "transcriptPrefix=\"" + getVariable(OPTION_PREFIX_NEW_TRANS).$() + "\" \n")
         + BashHelper.IF("[ \"" + getVariable(OPTION_NEW_TRANS_SAME_REF).$() + "\" = \"" + "true" + "\" ]",
        "transRef=\"" + getVariable(OUTPUT_REF_INDEX).$() + "\"\n",
        "transRef=\"" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix}\" \n" 
                + BashHelper.command_withTrack(getVariable(OPTION_REF_NEW_TRANS).$(), Constants.PIPELINE_BASE_PATH + "bowtie2-build " + getVariable(OPTION_REF_NEW_TRANS).$() + "  ${transRef} \n","bowtie2-build Transcriptome Index" ))
        + jobId + "_oa_all=\""+getOptionParamatersStrAs$()+" --transcriptome-index=" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix} \" \n"
        + BashHelper.command_withTrack("${transRef}",Constants.PIPELINE_BASE_PATH + "tophat -G " + getVariableByCMDSwitch("-G").$() 
        + "  --transcriptome-index=" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix}  ${transRef} \n",
                "Tophat Build Transcriptome")
       + "printf \"  ========================================== \\n\\n \" \n"
)
        );     
         
         
         // Run tophat2
         builder.append("outputFolder=\""+getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n");
         // _refIndex copies the chosen genome prefix into a plain shell variable for the FASTA
         // check and both tophat commands; outputFolder, assigned just before from
         // JOB_OUTPUT_FOLDER, is also read later by the filter check.
         builder.append("_refIndex=\""+getVariable(OUTPUT_REF_INDEX).$()+"\"\n");
         // When no prefix.fa sits beside the index, the script logs a warning and regenerates it
         // with bowtie2-inspect, e.g. /ref/hg.fa for prefix /ref/hg; an existing file is left
         // untouched.
         builder.append("[ -f \"${_refIndex}.fa\" ]  || (  "+Tracking.trackLogWarning("Could not find FASTA file ${_refIndex}.fa , Will create it.") + Constants.PIPELINE_BASE_PATH + "bowtie2-inspect ${_refIndex} > \"${_refIndex}.fa\"  )\n" );
         // The summary folder is created once before the parallel runs, since each run moves its
         // align_summary.txt into it and the filter check reads it from there.
         builder.append("[ -d \"${outputFolder}/align_summary\" ] ||  mkdir \"${outputFolder}/align_summary\" \n");
         // Naming loop, run before tophat: an empty library name gives outputFileName from the
         // first file's base name, while for pairs an empty name goes through hlp_lncName and
         // falls back to joining both base names, e.g. s1_R1 and s1_R2 give s1_R1_s1_R2. The
         // shared text then stores the name back into the library list and sets the BAM entry,
         // e.g. outputFolder/sample1.bam.
         builder.append(BashHelper.Batcher_noLog((FileListVariable)getVariable(INPUT_FASTQ_FILE),
                 BashHelper.IF(" -z  \""+getVariable(OUTPUT_LIBRARY_NAMES).$("$_i")+"\" ",                        
                         "outputFileName=\"${inputFile1BaseName}\"\n"
                         ,"outputFileName=\""+getVariable(OUTPUT_LIBRARY_NAMES).$("$_i")+"\"\n"),
                 "",
                 BashHelper.IF(" -z  \""+getVariable(OUTPUT_LIBRARY_NAMES).$("$_i")+"\" "
                ,"outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )\n"
                 + "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"),
                 getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i")+"=\"${outputFileName}\"\n"
                         +getVariable(OUTPUT_ACCEPTED_HITS).getBashVarName("$_i")+"=\"${outputFolder}/${outputFileName}.bam\"\n"
                 ,true
                 ) );
           
        
         // Run tophat for each input and move its outputs into the output folder
        builder.append(BashHelper.BatcherParallel((FileListVariable)getVariable(INPUT_FASTQ_FILE), 
                 "outputFileName=\""+getVariable(OUTPUT_LIBRARY_NAMES).$("$_i")+"\"\n",
                "",
                "echo \"Running Tophat2 for : ${_inputFile1}\"\n"+
                Constants.PIPELINE_BASE_PATH + "tophat  "+getOptionParamatersStrAs$()+" -o \"${outputFolder}/${outputFileName}\"  ${_refIndex} ${_inputFile1}  \n",
                "", 
                "echo \"Running Tophat2 for : ${_inputFile1},${_inputFile2}\"\n"+
                Constants.PIPELINE_BASE_PATH + "tophat  "+getOptionParamatersStrAs$()+" -o \"${outputFolder}/${outputFileName}\"  ${_refIndex} ${_inputFile1}  ${_inputFile2} \n",
                BashHelper.moveWithWarning("${outputFolder}/${outputFileName}/accepted_hits.bam", "${outputFolder}/${outputFileName}.bam")+
                BashHelper.moveWithWarning("${outputFolder}/${outputFileName}/align_summary.txt", "${outputFolder}/align_summary/${outputFileName}_align_summary.txt")
                        ));
        
        // Runs after the tophat loop, which writes into outputFolder/name and moves
        // accepted_hits.bam and align_summary.txt out of it; each BAM entry is indexed with
        // samtools only if the file exists, so a sample whose BAM was not moved is skipped. The
        // naming loop's paths and those move targets must change together.
        FilesVariable outBamFiles =((FilesVariable) getVariable(OUTPUT_ACCEPTED_HITS));
        builder.append(BashHelper.BatcherParallelSingleton(outBamFiles,
                ""
                 ,BashHelper.If(BashConditions.fileExist(outBamFiles.$("${_i}"))).Then("samtools index " + outBamFiles.$("${_i}")  ).toString(),
                 "samtools index"));
    }

    /**
     * Builds a bash check comparing each sample's overall alignment rate with the RM threshold. It
     * reads ${outputFolder} and the library-name entries, which only the generateCommand script
     * assigns, so it must run after that script.
     */
    @Override
    protected String getFilterCheckCommand() {
        // A failing sample sets the status variable to Fail when the job has a parent and only to
        // Warning for a job without one; the log line itself is always recorded at Fail level.
        String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
        if (this.getParent() == null) {
            checkLevel = Tracking.TrackCheckLevels.Warning.toString();
        }

        String filterName = "RM";
      
        // _g_filter_status is assigned only on failure; a passing sample leaves whatever value it
        // already had.
        String statusVar = "_g_filter_status";
        String cmdCheck = "";
        
        // The threshold falls back to 80 when the option is empty, matching the descriptor's
        // default.
        cmdCheck += "dARate=\"" + getVariable(OPTION_RM_FILTER).$() + "\"\n";
        cmdCheck += "[ -n \"${dARate}\" ] ||  dARate=\"80\" \n";        
        // Per sample, fileNames lists the input file, with the mate appended for pairs.
        // ${allRes//%/%%} doubles each percent sign so printf shows the summary literally; the
        // overall read line is split at % and the text before it becomes aRate, e.g. 85.2 from
        // 85.2% overall read mapping rate. A missing file or empty field sets aRate to 0. bc -l
        // prints 1 for 85.2>=80, and 0 marks a failure.
        cmdCheck += BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),"outputFileName=\""+getVariable(OUTPUT_LIBRARY_NAMES).$("$_i")+"\"\n"+
                "fileNames=\"${_inputFile1}\"\n"
                +"",                
                "",
                "fileNames=\"${fileNames},${_inputFile2}\"\n"
                ,BashHelper.If("-f \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\""
                ).Then("allRes=$(cat  \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\" )\nallRes=${allRes//%/%%}\n"
                        + "printf \"A summary of the alignment counts:\\n\"\n"
                        + "printf \"$allRes\\n\\n\"\n"
                        + "alignRes=$(grep  \"overall read\" \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\")\n"
                        + "IFS=\"%\" read -r -a fres <<< \"$alignRes\"\n"
                        + "aRate=${fres[0]}\n"
                        + "[ -n \"${aRate}\" ] || aRate=\"0\"\n" 
                      + ""
                ).Else(" echo \"ERROR : Missing alignment summary File\" \naRate=\"0\"\n")+
                "com=$(echo $aRate\">=\"$dARate | bc -l)\n"
                + BashHelper.IF("[ ${com} -eq 0 ]"
                        ,Tracking.trackLogCheck("${fileNames}", filterName, Tracking.TrackCheckType.Filter,Tracking.TrackCheckLevels.Fail, "Overall Alignment rate ${aRate} is less than definded threshold $dARate" ) 
                +BashHelper.assign(statusVar, checkLevel), 
                Tracking.trackLogCheck("${fileNames}", filterName, Tracking.TrackCheckType.Filter,Tracking.TrackCheckLevels.Pass, "Overall Alignment rate ${aRate} is Ok" )
    )
                 );

        

        // Returns only the script text; nothing runs here.
        return cmdCheck;
    }

    /**
     * Adds no wrap-up text: moving outputs and indexing the BAM files already happen inside the
     * script from generateCommand.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder builder) {
    }
}
