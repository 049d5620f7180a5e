/*
 * Defines a workflow job that maps FASTQ reads with hisat2 and hands on sorted, indexed BAM files.
 * The constructor builds the job descriptor: index inputs, read inputs, a tracking threshold, many
 * hisat2 options, and internal outputs. It then calls initJobFromDesc and adds rules that switch
 * between using an existing index and building a new one. notifyVarValueChanging turns a dropped
 * index part file into the index prefix. generateCommand writes one bash script whose blocks must
 * stay in order: index, output names, hisat2 runs, SAM to BAM, then sort and index. Later blocks
 * read bash variables set by earlier ones, such as outputFolder, _refIndex and the per-library
 * name array.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.PreprocessingFilters;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FilesVariable;

public class MappingHisat2Job extends WorkflowJob {

    /**
     * Id given to the JobDescriptor; JOB_NAME below is the display name stored in jobName.
     */
    public static final String JOB_ID = "hisat2";
    public static final String JOB_NAME = "Hisat2";

    /**
     * Key of the Double option that is passed to PreprocessingFilters together with the BAM
     * output; its help text says it only feeds pipeline tracking, not hisat2 itself.
     */
    public static final String OPTION_RM_FILTER = "OPTION_RM";

    /**
     * Key of the Checked input; the value "true" makes the script build a new index from the
     * FASTA, and anything else uses INPUT_INDEX_FILE.
     */
    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    /**
     * Optional index name; when it is non-empty, the script puts the new index beside the FASTA
     * under this name instead of the FASTA base name.
     */
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    /**
     * Existing index part file; notifyVarValueChanging replaces the dropped file path with the
     * bare index prefix that hisat2 -x expects.
     */
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";

    /**
     * FileList of FASTQ inputs; the batchers treat each entry as either one single-end file or a
     * pair.
     */
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";

    private static final String Use_Existing = "Use Existing";
    private static final String Build_New = "Build New";


    /**
     * Per-library BAM paths, filled in by the naming batcher and later sorted and indexed under
     * the same names.
     */
    public static final String OUTPUT_ACCEPTED_HITS = "OUTPUT_FILES";
    /**
     * Per-library SAM paths that hisat2 writes; the SAM-to-BAM block iterates over this list.
     */
    public static final String OUTPUT_SAM_FILES = "OUTPUT_SAM_FILES";

    /**
     * Holds the index prefix in bash after either index branch runs; it is copied into _refIndex
     * for hisat2 -x.
     */
    public static final String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";

    /**
     * Labels passed to setVariableGroup so options appear grouped by topic.
     */
    private static final String OPTION_INPUT_GROUP = "Input Option";
    private static final String OPTION_ALIGNMENT_GROUP = "Alignment Option";
    private static final String OPTION_SCORING_GROUP = "Scoring Option";
    private static final String OPTION_SPLICED_ALIGNMENT_GROUP = "Spliced Alignment Option";
    private static final String OPTION_REPORTING_GROUP = "Reporting Option";
    private static final String OPTION_OUTPUT_GROUP = "Output Option";
    /**
     * Per-input output base name; a preset non-empty entry wins, otherwise the naming batcher
     * derives one and writes it back so later loops reuse the same name.
     */
    public static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";
    /**
     * Checked option; when it is false, the conversion block deletes each SAM after writing its
     * BAM.
     */
    private static final String OPTION_KEEP_TO_SAM = "OPTION_KEEP_SAM";

    /**
     * Order matters here: every descriptor must be added before initJobFromDesc, and getVariable
     * and VariablesRule are only used after it.
     */
    public MappingHisat2Job() {
        super();

        this.jobName = JOB_NAME;
        jobDesc = new JobDescriptor(JOB_ID);

        jobDesc.setDesc("HISAT2 is a fast and sensitive alignment program for mapping next-generation sequencing reads (whole-genome, transcriptome, and exome sequencing data) against the general human population (as well as against a single reference genome).");

        // Citation metadata attached to the descriptor; it has no effect on the generated script.
        Publication p = new Publication().setAuthors("Kim, D., Paggi, J.M., Park, C., Bennett, C. and Salzberg, S.L.")
                .setTitle("Graph-based genome alignment and genotyping with HISAT2 and HISAT-genotype").setJournal("Nature biotechnology")
                .setVolume(37).setIssue(8).setYear(2019).setPages("907-915").setDOI("10.1038/s41587-019-0201-4").setPubmed("31375807");

        jobDesc.addPublication(p);
        jobDesc.addLink(new JobLink().setTitle("hisat2").setUrl("http://daehwankimlab.github.io/hisat2/manual/").setType(JobLink.LinkType.Manual));


        // Defaults to "false", so at start only the existing-index file is enabled by the rules at
        // the end of the constructor.
        VariableDescriptor varIndexChioce = VariableDescriptor.createDescriptorFor(INPUT_INDEX_CHOICE, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        varIndexChioce.setVariableName("Create new index");
        varIndexChioce.setHelpMsg("Use an exisiting index or create new one from a Fasta File");
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);

        // Marked required like the FASTA input; the rules enable only one of the two, depending on
        // the index choice.
        VariableDescriptor varUsedIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVariableName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing index .ht2 extension");
        varUsedIndexFile.setHelpMsg("hisat2 Index files end with .ht2 extensions and are build by hisat2-build program.");

        jobDesc.addVariable(varUsedIndexFile);


        // Used only on the build branch; its directory also becomes the directory of the newly
        // built index.
        VariableDescriptor varIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FASTA_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVariableName("Input Ref Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
        varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
        jobDesc.addVariable(varIndexFile);

        // Flagged as a file name; when left empty, the script falls back to the FASTA base name.
        VariableDescriptor varIndexFilePrefix = VariableDescriptor.createDescriptorFor(INPUT_INDEX_PREFIX, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        varIndexFilePrefix.setVariableName("Prefix");
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);


        // Single or paired FASTQ entries; each becomes one hisat2 run and one output library.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input File");
        varReadInputFile.addAcceptedFileFormat("FASTQ", false, true);
        varReadInputFile.setHelpMsg("Input Fastq files to map.");
        jobDesc.addVariable(varReadInputFile);


        // generateCommand reads this folder through the key "JOB_OUTPUT_FOLDER" and puts every SAM
        // and BAM in it.
        VariableDescriptor outputfolderVar=WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);


        // Stored as a Double with default 80; it is linked to the BAM output through
        // PreprocessingFilters near the end of the constructor.
        VariableDescriptor varOptions = VariableDescriptor.createDescriptorFor(OPTION_RM_FILTER, VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Expected Overall alignment rate");
        varOptions.setHelpMsg("Min/Expected overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of The mapper. Used only for managment pipeline and tracking. Default 80");
        varOptions.setDefaultValue("80");
        jobDesc.addVariable(varOptions);

        //ALL Options
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        // Every option from here on shares the id "auto" and carries its hisat2 flag through
        // setCommandParamater; each hisat2 call inserts getOptionParamatersStrAs$() ahead of its
        // own -S, -x and input arguments.
        varOptions.setVariableName("Skip the first n reads or pairs in the input");
        varOptions.setHelpMsg("Skip (i.e. do not align) the first <int> reads or pairs in the input.");
        varOptions.setCommandParamater("-s");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        // Counted after the reads skipped by -s, so -s 100 with -u 1000 aligns reads 101 to 1100
        // and then stops.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Only Align the first <int> reads or read pairs from the input");
        varOptions.setHelpMsg("Align the first <int> reads or read pairs from the input (after the -s/--skip reads or pairs have been skipped), then stop. Default: no limit.");
        varOptions.setCommandParamater("-u");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Trim <n> bases from 5' end");
        varOptions.setHelpMsg("Trim <n> bases from 5' (left) end of each read before alignment. Default is 0.");
        varOptions.setCommandParamater("-5");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Trim <n> bases from 3'");
        varOptions.setHelpMsg("Trim <n> bases from 3' (right) end of each read before alignment. Default is 0");
        varOptions.setCommandParamater("-3");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        // Checked options carry a flag with no argument; --phred33 and --phred64 below are
        // separate checkboxes.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Input qualities are ASCII chars equal to the Phred quality plus 33");
        varOptions.setHelpMsg("Input qualities are ASCII chars equal to the Phred quality plus 33. This is also called the \"Phred+33\" encoding, which is used by the very latest Illumina pipelines");
        varOptions.setCommandParamater("--phred33");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Input qualities are ASCII chars equal to the Phred quality plus 64.");
        varOptions.setHelpMsg("Input qualities are ASCII chars equal to the Phred quality plus 64. This is also called the \"Phred+64\" encoding.");
        varOptions.setCommandParamater("--phred64");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        // Changes how quality values are read, together with --int-quals below.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Convert input qualities from Solexa to Phred");
        varOptions.setHelpMsg("Convert input qualities from Solexa (which can be negative) to Phred (which can't). This scheme was used in older Illumina GA Pipeline versions (prior to 1.3). Default: off.");
        varOptions.setCommandParamater("--solexa-quals");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Quality values are represented in the read input file as space-separated ASCII integers");
        varOptions.setHelpMsg("Quality values are represented in the read input file as space-separated ASCII integers, e.g., 40 40 30 40..., rather than ASCII characters, e.g., II?I.... Integers are treated as being on the Phred quality scale unless --solexa-quals is also specified. Default: off.");
        varOptions.setCommandParamater("--int-quals");
        varOptions.setVariableGroup(OPTION_INPUT_GROUP);
        jobDesc.addVariable(varOptions);

        // Kept as a String because the value is a function spec such as L,0,0.15, handed to hisat2
        // as written; for a 100 bp read that allows 0 + 0.15 × 100 = 15 ambiguous characters.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Function governing the maximum number of ambiguous characters (usually Ns and/or .s) allowed in a read");
        varOptions.setHelpMsg("Sets a function governing the maximum number of ambiguous characters (usually Ns and/or .s) allowed in a read as a function of read length. For instance, specifying -L,0,0.15 sets the N-ceiling function f to f(x) = 0 + 0.15 * x, where x is the read length. See also: [setting function options]. Reads exceeding this ceiling are filtered out. Default: L,0,0.15.");
        varOptions.setCommandParamater("--n-ceil");
        varOptions.setVariableGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // Affects the mismatch penalty set by --mp below, which then always subtracts MX.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Ignore Quality values.");
        varOptions.setHelpMsg("When calculating a mismatch penalty, always consider the quality value at the mismatched position to be the highest possible, regardless of the actual value. I.e. input is treated as though all quality values are high. This is also the default behavior when the input doesn't specify quality values (e.g. in -f, -r, or -c modes)");
        varOptions.setCommandParamater("--ignore-quals");
        varOptions.setVariableGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // --nofw and --norc are independent checkboxes; in paired-end mode they apply to fragments
        // rather than single reads.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Do not attempt to align unpaired reads to the forward (Watson) reference strand");
        varOptions.setHelpMsg("If --nofw is specified, hisat2 will not attempt to align unpaired reads to the forward (Watson) reference strand. In paired-end mode, --nofw and --norc pertain to the fragments; i.e. specifying --nofw causes hisat2 to explore only those paired-end configurations corresponding to fragments from the reverse-complement (Crick) strand.");
        varOptions.setCommandParamater("--nofw");
        varOptions.setVariableGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Do not attempt to align unpaired reads against the reverse-complement (Crick) reference strand.");
        varOptions.setHelpMsg("If --nofw is specified, hisat2 will not attempt to align unpaired reads to the forward (Watson) reference strand. In paired-end mode, --nofw and --norc pertain to the fragments; i.e. specifying --nofw causes hisat2 to explore only those paired-end configurations corresponding to fragments from the reverse-complement (Crick) strand.");
        varOptions.setCommandParamater("--norc");
        varOptions.setVariableGroup(OPTION_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);


        // String because it takes two integers, MX and MN; with MX=6, MN=2 and Phred Q=20, one
        // mismatch costs 2 + floor(4 × 20/40) = 4.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("The maximum (MX) and minimum (MN) mismatch penalties, both integers.");
        varOptions.setHelpMsg("Sets the maximum (MX) and minimum (MN) mismatch penalties, both integers. A number less than or equal to MX and greater than or equal to MN is subtracted from the alignment score for each position where a read character aligns to a reference character, the characters do not match, and neither is an N. If --ignore-quals is specified, the number subtracted quals MX. Otherwise, the number subtracted is MN + floor( (MX-MN)(MIN(Q, 40.0)/40.0) ) where Q is the Phred quality value. Default: MX = 6, MN = 2");
        varOptions.setCommandParamater("--mp");
        varOptions.setVariableGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        // Same quality scaling as --mp; with MX=2, MN=1 and Q=40, each soft-clipped base costs 1 +
        // floor(1 × 40/40) = 2.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("The maximum (MX) and minimum (MN) penalties for soft-clipping per base, both integers.");
        varOptions.setHelpMsg("Sets the maximum (MX) and minimum (MN) penalties for soft-clipping per base, both integers. A number less than or equal to MX and greater than or equal to MN is subtracted from the alignment score for each position. The number subtracted is MN + floor( (MX-MN)(MIN(Q, 40.0)/40.0) ) where Q is the Phred quality value. Default: MX = 2, MN = 1");
        varOptions.setCommandParamater("--sp");
        varOptions.setVariableGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        // Turns soft clipping off, so the --sp penalty above no longer comes into play.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Disallow soft-clipping");
        varOptions.setHelpMsg("Disallow soft-clipping");
        varOptions.setCommandParamater("--no-softclip");
        varOptions.setVariableGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        // Int penalty applied where the read, the reference or both hold an ambiguous base.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Penalty for positions where the read, reference, or both, contain an ambiguous character such as N.");
        varOptions.setHelpMsg("Sets penalty for positions where the read, reference, or both, contain an ambiguous character such as N. Default: 1.");
        varOptions.setCommandParamater("--np");
        varOptions.setVariableGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        // Two integers, open then extend; with 5,3 a read gap of length 3 costs 5 + 3 × 3 = 14.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("The read gap open (<int1>) and extend (<int2>) penalties");
        varOptions.setHelpMsg("Sets the read gap open (<int1>) and extend (<int2>) penalties. A read gap of length N gets a penalty of <int1> + N * <int2>. Default: 5, 3");
        varOptions.setCommandParamater("--rdg");
        varOptions.setVariableGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        // Same formula as --rdg, applied to gaps in the reference.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("The reference gap open (<int1>) and extend (<int2>) penalties");
        varOptions.setHelpMsg("Sets the reference gap open (<int1>) and extend (<int2>) penalties. A reference gap of length N gets a penalty of <int1> + N * <int2>. Default: 5, 3");
        varOptions.setCommandParamater("--rfg");
        varOptions.setVariableGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        // A function of read length; with L,0,-0.2 a 100 bp read needs a score of at least 0 +
        // -0.2 × 100 = -20 to be reported.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Function governing the minimum alignment score needed for an alignment to be considered valid");
        varOptions.setHelpMsg("Sets a function governing the minimum alignment score needed for an alignment to be considered \"valid\" (i.e. good enough to report). This is a function of read length. For instance, specifying L,0,-0.6 sets the minimum-score function f to f(x) = 0 + -0.6 * x, where x is the read length. See also: [setting function options]. The default is L,0,-0.2");
        varOptions.setCommandParamater("--score-min");
        varOptions.setVariableGroup(OPTION_SCORING_GROUP);
        jobDesc.addVariable(varOptions);

        // Int penalty per canonical splice-site pair, set next to the non-canonical one below.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Penalty for each pair of canonical splice sites (e.g. GT/AG)");
        varOptions.setHelpMsg("Sets the penalty for each pair of canonical splice sites (e.g. GT/AG). Default: 0");
        varOptions.setCommandParamater("--pen-cansplice");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Penalty for each pair of non-canonical splice sites (e.g. non-GT/AG)");
        varOptions.setHelpMsg("Sets the penalty for each pair of non-canonical splice sites (e.g. non-GT/AG). Default: 12");
        varOptions.setCommandParamater("--pen-noncansplice");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // String because the value is a function spec such as G,-8,1, passed to hisat2 unchanged.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Penalty Function for long introns with canonical splice sites");
        varOptions.setHelpMsg("Sets the penalty for long introns with canonical splice sites so that alignments with shorter introns are preferred to those with longer ones. Default: G,-8,1");
        varOptions.setCommandParamater("--pen-canintronlen");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Penalty Function for long introns with noncanonical splice sites");
        varOptions.setHelpMsg("Sets the penalty for long introns with noncanonical splice sites so that alignments with shorter introns are preferred to those with longer ones. Default: G,-8,1");
        varOptions.setCommandParamater("--pen-noncanintronlen");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // Min and max intron length are separate Int options; hisat2 receives whichever ones are
        // set.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Minimum intron length");
        varOptions.setHelpMsg("Minimum intron length. Default: 20");
        varOptions.setCommandParamater("--min-intronlen");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum intron length");
        varOptions.setHelpMsg("Maximum intron length. Default: 500000");
        varOptions.setCommandParamater("--max-intronlen");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // File-typed option whose value becomes the path after --known-splicesite-infile.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("List of known splice sites");
        varOptions.setHelpMsg("With this mode, you can provide a list of known splice sites, which HISAT2 makes use of to align reads with small anchors." + "You can create such a list using python hisat2_extract_splice_sites.py genes.gtf > splicesites.txt, where hisat2_extract_splice_sites.py is included in the HISAT2 package," + " genes.gtf is a gene annotation file, and splicesites.txt is a list of splice sites with which you provide HISAT2 in this mode. Note that it is better to use indexes built using annotated transcripts (such as genome_tran or genome_snp_tran)," + " which works better than using this option. It has no effect to provide splice sites that are already included in the indexes.");
        varOptions.setCommandParamater("--known-splicesite-infile");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // Checked flag for the same run; it only changes how splice sites found by earlier reads
        // are reused.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Disables use of splice sites found by earlier reads to align later reads in the same run");
        varOptions.setHelpMsg("HISAT2, by default, makes use of splice sites found by earlier reads to align later reads in the same run, in particular, reads with small anchors (<= 15 bp). The option disables this default alignment strategy.");
        varOptions.setCommandParamater("--no-temp-splicesite");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Disable spliced alignment");
        varOptions.setHelpMsg("Disable spliced alignment");
        varOptions.setCommandParamater("--no-spliced-alignment");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // Selection list limited to four values: F and R describe single-end reads, FR and RF
        // paired-end reads.
        SelectionListVariableDescriptor varOptionsSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        varOptionsSelectionList.setVariableName("Specify strand-specific information");
        varOptionsSelectionList.setHelpMsg("Specify strand-specific information: the default is unstranded. With this option being used, every read alignment will have an XS attribute tag: '+' means a read belongs to a transcript on '+' strand of genome. '-' means a read belongs to a transcript on '-' strand of genome.");
        varOptionsSelectionList.addOptionValue("F", "F", "Read corresponds to a transcript in single-end reads");
        varOptionsSelectionList.addOptionValue("R", "R", "Read corresponds to the reverse complemented counterpart of a transcript in single-end reads");
        varOptionsSelectionList.addOptionValue("FR", "FR", "Read corresponds to a transcript in paired-end reads");
        varOptionsSelectionList.addOptionValue("RF", "RF", "Read corresponds to the reverse complemented counterpart of a transcript in paired-end reads");
        varOptionsSelectionList.setCommandParamater("--rna-strandness");
        varOptionsSelectionList.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptionsSelectionList);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Report only those alignments within known transcripts");
        varOptions.setHelpMsg("Report only those alignments within known transcripts");
        varOptions.setCommandParamater("--tmo");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // --dta and --dta-cufflinks below are separate checkboxes; the help text says the
        // Cufflinks mode builds on what --dta does.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Report alignments tailored for transcript assemblers including StringTie");
        varOptions.setHelpMsg("Report alignments tailored for transcript assemblers including StringTie. With this option, HISAT2 requires longer anchor lengths for de novo discovery of splice sites. This leads to fewer alignments with short-anchors, which helps transcript assemblers improve significantly in computation and memory usage");
        varOptions.setCommandParamater("--dta");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Report alignments tailored specifically for Cufflinks");
        varOptions.setHelpMsg("Report alignments tailored specifically for Cufflinks. In addition to what HISAT2 does with the (--dta) option , With this option, HISAT2 looks for novel splice sites with three signals (GT/AG, GC/AG, AT/AC), but all user-provided splice sites are used irrespective of their signals. HISAT2 produces an optional field, XS:A:[+-], for every spliced alignment");
        varOptions.setCommandParamater("--dta-cufflinks");
        varOptions.setVariableGroup(OPTION_SPLICED_ALIGNMENT_GROUP);
        jobDesc.addVariable(varOptions);

        // Not given a command parameter, so it does not reach hisat2; the conversion script checks
        // it with BashConditions.False to decide on deleting SAM files.
        VariableDescriptor varConvertToSam = VariableDescriptor.createDescriptorFor(OPTION_KEEP_TO_SAM, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varConvertToSam.setVariableName("Keep Sam Files");
        varConvertToSam.setHelpMsg("Output files are coverted to bam format and sam files are deleted by default. If you need to keep the sam files format check this option.");
        jobDesc.addVariable(varConvertToSam);

        // Output-role file list that the naming batcher fills per library; it is also the list the
        // sort-and-index block walks.
        VariableDescriptor outputVarAcceptedHits = VariableDescriptor.createDescriptorFor(OUTPUT_ACCEPTED_HITS, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        outputVarAcceptedHits.setVariableName("Alignments File");
        outputVarAcceptedHits.setHelpMsg("A list of read alignments in BAM format.");
        jobDesc.addVariable(outputVarAcceptedHits);


        // Internal, so it is not offered as a job output; it only drives the SAM-to-BAM loop.
        varOptions = VariableDescriptor.createDescriptorFor(OUTPUT_SAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
        varOptions.setVariableName("SAM Files");
        varOptions.setHelpMsg("SAM Files.");
        jobDesc.addVariable(varOptions);

        //Ref Index
        VariableDescriptor outputRefIndex = VariableDescriptor.createDescriptorFor(OUTPUT_REF_INDEX, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Internal);
        // Internal file variable whose bash name both index branches assign.
        outputRefIndex.setVariableName("REF Index");
        outputRefIndex.setHelpMsg("Ref Index");
        jobDesc.addVariable(outputRefIndex);

        //Library name
        VariableDescriptor outputVarLibraryName = VariableDescriptor.createDescriptorFor(OUTPUT_LIBRARY_NAMES, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Internal);
        // Hidden from the GUI; it carries names between script blocks and can also arrive preset.
        outputVarLibraryName.setVariableName("Library Names");
        outputVarLibraryName.setHelpMsg("Library Names");
        outputVarLibraryName.setGUIVisible(false);
        jobDesc.addVariable(outputVarLibraryName);

        // Links the BAM output to the alignment-rate option; it runs before initJobFromDesc so the
        // descriptor is complete when the job is built from it.
        PreprocessingFilters.addPrepresoccesingRMFilter(jobDesc, outputVarAcceptedHits, jobDesc.getVariableDescById(OPTION_RM_FILTER));
        // Builds the runtime variables from the descriptor; every getVariable call after this
        // point depends on it.
        initJobFromDesc(jobDesc);

        // Enable either the existing index input or the new index inputs depending on the choice
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        // With the choice true, the FASTA input is enabled; with the default false, it stays
        // disabled.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        // The prefix follows the same condition as the FASTA, since it only names a newly built
        // index.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

    }

    /**
     * Adds nothing, so the script ends with the sort-and-index block.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder builder) {


    }

    /**
     * Called with a variable key and its new value, and returns the value to store; keys other
     * than INPUT_INDEX_FILE, and any exception, fall through to the unchanged value.
     */
    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        try {
            if (varKey.equals(INPUT_INDEX_FILE)) {
                String refIndex = value;
                String ext = FilenameUtils.getExtension(refIndex);
                System.out.println(ext);
                // The extension is compared with its leading dot. A null extension, or any
                // extension other than .ht2, .ht2l or .ht, only raises a warning. In that case the
                // value is kept as dropped and no prefix is derived.
                if (ext == null || (!ext.equals(".ht2") && !ext.equals(".ht2l") && !ext.equals(".ht"))) {
                    getVariable(INPUT_INDEX_FILE).setWarning("May not be a Hisat2 Index File.");
                    return value;
                }
                // Strip the index part suffixes to get the index prefix
                String raw = FilenameUtils.getBasename(refIndex, true);
                // The first strip removes the .ht2 suffix and this second strip removes the part
                // number, e.g. /data/idx/genome.1.ht2 becomes genome.
                raw = FilenameUtils.getBasename(raw, true);
                String ext2 = FilenameUtils.getExtension(raw, true);
                // Reverse index parts carry an extra .rev, e.g. genome.rev.1.ht2 leaves genome.rev
                // after two strips, and this third strip reduces it to genome.
                if (ext2 != null && ext2.equals(".rev"))
                    raw = FilenameUtils.getBasename(raw, true);
                // commons-io getPath returns the directory without its root prefix but with a
                // trailing separator, e.g. data/idx/, so the leading "/" restores
                // /data/idx/genome.
                String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                return "/" + path + raw;
            }
        } catch (Exception ex) {
            // Errors only print the key and job id; the caller still gets the original value back
            // through the return below.
            System.out.println("notifyVarValueChanging Error in " + varKey + "  " + this.getJobDescID());
        }
        return value;
    }

    /**
     * Appends the full job script, and the order of blocks is required: each loop reads bash
     * variables or arrays set by the blocks before it.
     */
    protected void generateCommand(StringBuilder builder) {
        // Bash variable name that both index branches assign, so everything after this block reads
        // one prefix whichever branch ran.
        String outputIndexFile = getVariable(OUTPUT_REF_INDEX).getBashVarName();
        // Build branch: take the FASTA's directory, default the index to the FASTA base name
        // there, swap in the prefix if it is non-empty, then run hisat2-build with tracking; e.g.
        // FASTA /ref/x.fa with prefix idx gives /ref/idx. Else branch: the existing index value,
        // which notifyVarValueChanging has already reduced to a prefix.
        String buildIndex = BashHelper.If(BashConditions.Equal(getVariable(INPUT_INDEX_CHOICE), "true")).Then(
                new StringBuilder().append("_baseDir=$(dirname \"").append(getVariable(INPUT_INDEX_FASTA_FILE).$()).append("\")\n")
                        .append("inputIndexFileBaseName=").append(BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE))).append(outputIndexFile).append("=\"${_baseDir}/${inputIndexFileBaseName}\"\n")
                        .append(BashHelper.If(BashConditions.notEmptyStr(getVariable(INPUT_INDEX_PREFIX))).Then(outputIndexFile + "=\"${_baseDir}/" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n"))
                        .append("prefixOption=\"${").append(outputIndexFile).append("}\"\n")
                        .append(BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$(), "hisat2-build -q  " + getVariable(INPUT_INDEX_FASTA_FILE).$() + " ${prefixOption} ", "hisat2-build Reference Index"))
                        .toString()
        ).Else(
                outputIndexFile + "=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n"
        ).toString();

        builder.append(buildIndex);

        // Plain bash copies so the loop bodies below can use ${outputFolder} and ${_refIndex}
        // directly.
        builder.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
        builder.append("_refIndex=\"" + getVariable(OUTPUT_REF_INDEX).$() + "\"\n");

        // Naming pass, with no run yet: a single input uses inputFile1BaseName unless a library
        // name is preset. For a pair, the name comes from hlp_lncName, or if that is empty, both
        // base names joined with an underscore, e.g. S1_R1_S1_R2. The shared tail then records the
        // .bam, .sam and library name at index $_i.
        builder.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ", "outputFileName=\"${inputFile1BaseName}\"\n", "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"),
                "",
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )\n[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"),
                getVariable(OUTPUT_ACCEPTED_HITS).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"\n" +
                        getVariable(OUTPUT_SAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.sam\"\n" +
                        getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n"
                , true));
        // Reads each library name back from the array filled above, so SAM paths match the
        // registered outputs; single entries run hisat2 with -U, pairs with -1 and -2.
        builder.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
                BashHelper.echo("Running Hisat2 for : ${_inputFile1}") + "hisat2  " + getOptionParamatersStrAs$() + " -S  \"${outputFolder}/${outputFileName}.sam\" -x ${_refIndex} -U ${_inputFile1}  \n",
                BashHelper.echo("Running Hisat2 for : ${_inputFile1},${_inputFile2}") + "hisat2  " + getOptionParamatersStrAs$() + " -S  \"${outputFolder}/${outputFileName}.sam\" -x ${_refIndex} -1 ${_inputFile1}  -2 ${_inputFile2} \n"
        ));

        // Converts each SAM with samtools view -S -b only when the SAM exists and is non-empty; if
        // keep-SAM is false, the SAM is then removed.
        builder.append(BashHelper.BatcherParallelSingleton((FilesVariable) getVariable(OUTPUT_SAM_FILES), "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
                Tracking.trackLog("Converting Sam file ${outputFileName}.sam to Bam") +
                        BashHelper.echo("Converting Sam file ${outputFileName}.sam to Bam format.") +
                        "[ -s \"${outputFolder}/${outputFileName}.sam\" ] && samtools view -S -b  \"${outputFolder}/${outputFileName}.sam\"  > \"${outputFolder}/${outputFileName}.bam\"\n" +
                        BashHelper.IF(BashConditions.False(this.getVariable(OPTION_KEEP_TO_SAM)), Tracking.trackLog("Cleaning: Deleting sam file ${outputFileName}.sam") +
                                "[ -f \"${outputFolder}/${outputFileName}.sam\" ] && rm \"${outputFolder}/${outputFileName}.sam\" "),
                "Convert Sam to Bam"));

        // For each BAM that exists: sort into sorted_${inputFileBaseName}.bam, move the original
        // to unsorted_, move the sorted file back to the original path, then index it, so
        // downstream jobs see a sorted BAM under the registered name.
        FilesVariable outBamFiles = (FilesVariable) getVariable(OUTPUT_ACCEPTED_HITS);
        builder.append(BashHelper.BatcherParallelSingleton(outBamFiles, "",
                BashHelper.If(BashConditions.fileExist(outBamFiles.$("${_i}"))).Then(st("samtools sort -o ${outputFolder}/sorted_${inputFileBaseName}.bam " + outBamFiles.$("${_i}")) +
                        st("mv " + outBamFiles.$("${_i}") + " ${outputFolder}/unsorted_${inputFileBaseName}.bam") +
                        st("mv  ${outputFolder}/sorted_${inputFileBaseName}.bam " + outBamFiles.$("${_i}")) +
                        st("samtools index " + outBamFiles.$("${_i}"))).toString(), "samtools index"));
    }

}
