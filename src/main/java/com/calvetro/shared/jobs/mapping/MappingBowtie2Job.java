/*
 * Defines a workflow job that aligns FASTQ or FASTA reads with Bowtie 2 and turns the alignments
 * into sorted, indexed BAM files. The constructor declares each input, option and output as a
 * descriptor, registers the alignment-rate filter, builds the live variables from the descriptors
 * and then ties them together with enable rules. Two change hooks keep the hidden read type in
 * step with the chosen files and rewrite a picked index file into a shorter path. generateCommand
 * emits a bash script that builds or selects an index, names each library, runs the aligner per
 * library with its console summary saved, converts SAM to BAM, and sorts and indexes each BAM.
 * getFilterCheckCommand emits a second script that reads those summary files and compares each
 * overall alignment rate with a threshold.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.PreprocessingFilters;
import com.calvetro.utils.Constants;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.Tracking.TrackCheckLevels;
import com.calvetro.workflow.Tracking.TrackCheckType;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Each instance owns its descriptor and variables. The string constants below are the keys every
 * method uses to look variables up, so changing a constant's value breaks those lookups while
 * renaming the constant itself does not.
 */
public class MappingBowtie2Job extends WorkflowJob {

    /**
     * Identifier given to the JobDescriptor; the display name uses the same text.
     */
    public static final String JOB_ID = "Bowtie2";
    public static final String JOB_NAME = "Bowtie2";

    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    public static final String INPUT_READS_TYPE = "INPUT_READS_TYPE";
    /**
     * The key's value is INPUT_FILES, not the constant's name, so any lookup by literal string
     * must use INPUT_FILES.
     */
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
    public static final String INPUT_MAPPING_ORIENTATION = "INPUT_MAPPING_ORIENTATION";
    public static final String INPUT_MAPPING_MIN_INSERT = "INPUT_MAPPING_MIN_INSERT";
    public static final String INPUT_MAPPING_MAX_INSERT = "INPUT_MAPPING_MAX_INSERT";
    public static final String INPUT_MAPPING_INSERT_SIZE = "INPUT_MAPPING_INSERT_SIZE";

    /**
     * Keys of selection lists whose choices each carry a complete Bowtie 2 flag as their second
     * argument; OPTION_MODE is public and can be referenced from outside this class, the others
     * cannot.
     */
    private static final String OPTION_INPUT_FORMAT = "OPTION_INPUT_FORMAT";
    public static final String OPTION_MODE = "OPTION_MODE";
    private static final String OPTION_PRESENT = "OPTION_PRESENT";
    private static final String OPTION_PRESENT_LOCAL = "OPTION_PRESENT_LOCAL";
    /**
     * Internal per-library names: the naming batch in generateCommand assigns one entry per input
     * index, and every later batch, including the filter check, reads them back to build file
     * names.
     */
    public static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";

    /**
     * Key value is OPTION_KEEP_SAM; the checkbox decides whether each SAM file is removed after
     * its BAM is written.
     */
    private static final String OPTION_KEEP_TO_SAM = "OPTION_KEEP_SAM";
    /**
     * Key value is OUTPUT_FILES; holds one BAM path per library, and the final batch sorts and
     * indexes each file at that same path.
     */
    public static final String OUTPUT_BAM_FILES = "OUTPUT_FILES";
    /**
     * Internal list of SAM paths, assigned in the naming batch and walked by the SAM-to-BAM
     * conversion batch.
     */
    public static final String OUTPUT_SAM_FILES = "OUTPUT_SAM_FILES";

    
    /**
     * Group labels passed to setVariableGroup so the advanced options are collected under
     * Alignment, Pair End or Scoring.
     */
    private static final String GROUP_ALIGNMENT="Alignment";
    private static final String GROUP_PIAR="Pair End";
    private static final String GROUP_SCORING="Scoring";
    
    
    /**
     * Key of the minimum overall alignment rate, in percent, that getFilterCheckCommand compares
     * against.
     */
    public static final String OPTION_RM_FILTER = "OPTION_RM";
    
    
    /**
     * Order matters here: every descriptor and the filter must be added to jobDesc before
     * initJobFromDesc, because the variables returned by getVariable afterwards are built from it,
     * and the rules at the end need those variables.
     */
    public MappingBowtie2Job() {
        jobName = JOB_NAME;
        jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc("Bowtie 2 is an ultrafast and memory-efficient tool for aligning sequencing reads to long reference sequences particularly good at aligning reads of about 50 up to 100s or 1,000s of characters to relatively long (e.g. mammalian) genomes");
        /*
         *  Publications
         */
        jobDesc.addPublication(new Publication()
                .setAuthors("Langmead B, Salzberg S.L.")
                .setTitle("Fast gapped-read alignment with Bowtie 2")
                .setJournal("Nat Methods")
                .setVolume(9)
                .setYear(2012)
                .setPages("357-359")
                .setDOI("10.1038/nmeth.1923")
                .setPubmed("22388286"));
        /*
         * Links
         */
        jobDesc.addLink(new JobLink()
                .setTitle("Bowtie 2")
                .setUrl("http://bowtie-bio.sourceforge.net/bowtie2/manual.shtml")
                .setType(JobLink.LinkType.Manual));

        // Checkbox whose value the generated script tests at run time: true makes bowtie2-build
        // create an index from a FASTA file, false (the default) uses an existing index; the rules
        // below enable only the fields that match.
        VariableDescriptor varIndexChioce = VariableDescriptor.createDescriptorFor(INPUT_INDEX_CHOICE, VariableType.Checked, VariableRole.Input);
        varIndexChioce.isRequired = true;
        varIndexChioce.setVariableName("Create new index from a Fasta File");
        varIndexChioce.setHelpMsg("Create new one from a Fasta File or Use an exisiting index.");
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);

        // Existing index file; notifyVarValueChanging rewrites a dropped .bt2, .bt or .bt2l file
        // name into a shorter path before it is stored.
        VariableDescriptor varUsedIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FILE, VariableType.File, VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVariableName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing index .bt2 or .bt2l extensions");
        varUsedIndexFile.setHelpMsg("Bowtie2 Indices files end with .bt2 or .bt2l extensions and are build by bowtie2-build program.");
        jobDesc.addVariable(varUsedIndexFile);

        VariableDescriptor varIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FASTA_FILE, VariableType.File, VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVariableName("Input Ref Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
        varIndexFile.setShortHelpMsg("Drag  a Fasta file to build a new index.");
        jobDesc.addVariable(varIndexFile);

        // Optional name for a newly built index; when it is empty the generated script names the
        // index after the FASTA basename, in the FASTA's own directory.
        VariableDescriptor varIndexFilePrefix = VariableDescriptor.createDescriptorFor(INPUT_INDEX_PREFIX, VariableType.String, VariableRole.Input);
        varIndexFilePrefix.isRequired = true;
        varIndexFilePrefix.setVariableName("Prefix");
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);

        // FileList input that can hold single files or mate pairs; its pairing state sets the
        // hidden reads type in the constructor and in notifyVarValueChanged.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableType.FileList, VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input File");
        varReadInputFile.setHelpMsg("Input fastq files to map.");
        varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);
        jobDesc.addVariable(varReadInputFile);

        // Sets the command parameter -I with the entered integer; the rules below enable it only
        // when the reads type is Paired-end.
        VariableDescriptor varReadMinInsert = VariableDescriptor.createDescriptorFor(INPUT_MAPPING_MIN_INSERT, VariableType.Int, VariableRole.Option);
        varReadMinInsert.setVariableName("Min Insert");
        varReadMinInsert.setCommandParamater("-I");
        varReadMinInsert.setHelpMsg("The minimum fragment length for valid paired-end alignments. E.g. if -I 60 is specified and a paired-end alignment consists of two 20-bp alignments in the appropriate orientation with a 20-bp gap between them, that alignment is considered valid (as long as -X is also satisfied). A 19-bp gap would not be valid in that case. If trimming options -3 or -5 are also used, the -I constraint is applied with respect to the untrimmed mates. The larger the difference between -I and -X, the slower Bowtie 2 will run. This is because larger differences bewteen -I and -X require that Bowtie 2 scan a larger window to determine if a concordant alignment exists. For typical fragment length ranges (200 to 400 nucleotides), Bowtie 2 is very efficient. Default: 0 (essentially imposing no minimum)");
        jobDesc.addVariable(varReadMinInsert);

        // Counterpart of the minimum with command parameter -X; enabled under the same Paired-end
        // rule.
        VariableDescriptor varReadMaxInsert = VariableDescriptor.createDescriptorFor(INPUT_MAPPING_MAX_INSERT, VariableType.Int, VariableRole.Option);
        varReadMaxInsert.setVariableName("Max Insert");
        varReadMaxInsert.setCommandParamater("-X");
        varReadMaxInsert.setHelpMsg("The maximum fragment length for valid paired-end alignments. E.g. if -X 100 is specified and a paired-end alignment consists of two 20-bp alignments in the proper orientation with a 60-bp gap between them, that alignment is considered valid (as long as -I is also satisfied). A 61-bp gap would not be valid in that case. If trimming options -3 or -5 are also used, the -X constraint is applied with respect to the untrimmed mates, not the trimmed mates. Default: 500.");
        jobDesc.addVariable(varReadMaxInsert);

        // The command parameter is a single blank, while each choice's second argument is already
        // the full flag (--fr, --rf or --ff).
        SelectionListVariableDescriptor varReadOrientation = VariableDescriptor.SelectionList(INPUT_MAPPING_ORIENTATION, VariableRole.Option);
        varReadOrientation.addOptionValue("fr", "--fr", "fw/rev");
        varReadOrientation.addOptionValue("rf", "--rf", "rev/fw");
        varReadOrientation.addOptionValue("ff", "--ff", "fw/fw");
        varReadOrientation.setVariableName("upstream/downstream mate orientations");
        varReadOrientation.setCommandParamater(" ");
        varReadOrientation.setHelpMsg("The upstream/downstream mate orientations for a valid paired-end alignment against the forward reference strand. E.g., if --fr is specified and there is a candidate paired-end alignment where mate 1 appears upstream of the reverse complement of mate 2 and the fragment length constraints (-I and -X) are met, that alignment is valid. Also, if mate 2 appears upstream of the reverse complement of mate 1 and all other constraints are met, that too is valid. --rf likewise requires that an upstream mate1 be reverse-complemented and a downstream mate2 be forward-oriented. --ff requires both an upstream mate 1 and a downstream mate 2 to be forward-oriented. Default: --fr (appropriate for Illumina's Paired-end Sequencing Assay).");
        jobDesc.addVariable(varReadOrientation);

        // Hidden from the GUI, with Single-end at index 0 as default; it is set from the file
        // list's pairing and gates the insert sizes and orientation through the rules below.
        SelectionListVariableDescriptor varShortReadsType = VariableDescriptor.SelectionList(INPUT_READS_TYPE, VariableRole.Input);
        varShortReadsType.isRequired = true;
        varShortReadsType.addOptionValue("Single-end");
        varShortReadsType.addOptionValue("Paired-end");
        varShortReadsType.setVariableName("Reads Input Type");
        varShortReadsType.setDefaultIndexValue(0);
        varShortReadsType.setGUIVisible(false);
        jobDesc.addVariable(varShortReadsType);

        /*
         * Output folder variable
         */
        VariableDescriptor outputfolderVar = createJobOutputFolderVar();
        // generateCommand reads the output folder by the key JOB_OUTPUT_FOLDER and writes it into
        // the script's outputFolder variable.
        jobDesc.addVariable(outputfolderVar);
        
        
        // Input format
        SelectionListVariableDescriptor varOptionsSelectionList = VariableDescriptor.SelectionList(OPTION_INPUT_FORMAT, VariableRole.Option);
        // FASTQ maps to -q and FASTA to -f. The same local variable is then reused for the next
        // three lists, each added to jobDesc before it is replaced.
        varOptionsSelectionList.addOptionValue("FASTQ", "-q", "Reads are FASTQ files. FASTQ files usually have extension .fq or .fastq. FASTQ is the default format.");
        varOptionsSelectionList.addOptionValue("FASTA", "-f", "Reads are FASTA files. FASTA files usually have extension .fa, .fasta, .mfa, .fna or similar. FASTA files do not have a way of specifying quality values, so when if this option is set, the result is as if --ignore-quals is also set.");
        varOptionsSelectionList.setVariableName("Input Format");
        varOptionsSelectionList.setCommandParamater(" ");
        jobDesc.addVariable(varOptionsSelectionList);

        // Dpath alignment Mode
        varOptionsSelectionList = VariableDescriptor.SelectionList(OPTION_MODE, VariableRole.Option);
        // The mode list supplies --end-to-end or --local; both preset lists below are registered
        // whichever mode is picked, and every local preset flag already ends in -local.
        varOptionsSelectionList.addOptionValue("end-to-end", "--end-to-end",
                "In this mode, Bowtie 2 requires that the entire read align from one end to the other, without any trimming (or \"soft clipping\") of characters from either end. The match bonus --ma always equals 0 in this mode, so all alignment scores are less than or equal to 0, and the greatest possible alignment score is 0. --end-to-end is the default mode.");
        varOptionsSelectionList.addOptionValue("local", "--local",
                "In this mode, Bowtie 2 does not require that the entire read align from one end to the other. Rather, some characters may be omitted (\"soft clipped\") from the ends in order to achieve the greatest possible alignment score. The match bonus --ma is used in this mode, and the best possible alignment score is equal to the match bonus (--ma) times the length of the read. Specifying --local and one of the presets (e.g. --local --very-fast) is equivalent to specifying the local version of the preset (--very-fast-local). This is mutually exclusive with --end-to-end. --end-to-end is the default mode.");
        varOptionsSelectionList.setVariableName("Alignment Mode");
        varOptionsSelectionList.setHelpMsg("Local mode: does not require that the entire read align from one end to the other.Rather, some characters may be omitted (\"soft clipped\") from the ends in order to achieve the greatest possible alignment score.");
        varOptionsSelectionList.setCommandParamater(" ");        
        varOptionsSelectionList.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptionsSelectionList);
        
        // Dpath alignment Presets
        varOptionsSelectionList = VariableDescriptor.SelectionList(OPTION_PRESENT, VariableRole.Option);
        // End-to-end presets; each help text lists the -D, -R, -N, -L and -i values its flag
        // stands for, so users can compare them with the separate seed options.
        varOptionsSelectionList.addOptionValue("Fast", "--fast",
                "Same as:  -D 10 -R 2 -N 0 -L 22 -i S,0,2.50");
        varOptionsSelectionList.addOptionValue("Very fast", "--very-fast",
                "Same as:  -D 5 -R 1 -N 0 -L 22 -i S,0,2.50");
        varOptionsSelectionList.addOptionValue("Sensitive", "--sensitive",
                "Same as: -D 15 -R 2 -N 0 -L 22 -i S,1,1.15");
        varOptionsSelectionList.addOptionValue("Very sensitive", "--very-sensitive",
                "Same as: -D 20 -R 3 -N 0 -L 20 -i S,1,0.50");
        varOptionsSelectionList.setVariableName("Presets End-to-End");
        varOptionsSelectionList.setCommandParamater(" ");
        varOptionsSelectionList.setHelpMsg("Presets for end to end alignment mode.");
        jobDesc.addVariable(varOptionsSelectionList);

        // Dpath alignment Presets Local
        varOptionsSelectionList = VariableDescriptor.SelectionList(OPTION_PRESENT_LOCAL, VariableRole.Option);
        // Local presets use the same four names as the end-to-end list but map to the -local
        // flags, with different -L and -i values for three of the four.
        varOptionsSelectionList.addOptionValue("Fast", "--fast-local",
                "Same as:  -D 10 -R 2 -N 0 -L 22 -i S,1,1.75");
        varOptionsSelectionList.addOptionValue("Very fast", "--very-fast-local",
                "Same as:  -D 5 -R 1 -N 0 -L 25 -i S,1,2.00");
        varOptionsSelectionList.addOptionValue("Sensitive", "--sensitive-local",
                "Same as: -D 15 -R 2 -N 0 -L 20 -i S,1,0.75");
        varOptionsSelectionList.addOptionValue("Very sensitive", "--very-sensitive-local",
                "Same as: -D 20 -R 3 -N 0 -L 20 -i S,1,0.50");
        varOptionsSelectionList.setVariableName("Presets Local");
        varOptionsSelectionList.setCommandParamater(" ");
        varOptionsSelectionList.setHelpMsg("Presets for local alignment mode.");
        jobDesc.addVariable(varOptionsSelectionList);

        // Double-typed threshold defaulting to 80. PreprocessingFilters links it to the BAM output
        // below, and the check script also falls back to 80 when the value is empty.
        VariableDescriptor varOptions = VariableDescriptor.createDescriptorFor(OPTION_RM_FILTER, VariableType.Double, VariableRole.Option);
        varOptions.setVariableName("Expected Overall alignment rate");
        varOptions.setHelpMsg("Min/Expected overall alignment rate to consider the mapping succesfull. "
                + "Has no effect of the bahavoiur of The mapper. Used only for managment pipeline and tracking. Default 80");
        varOptions.setDefaultValue("80");
        jobDesc.addVariable(varOptions);

        /*
         *  Pair End Options
         */
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        // Each advanced option from here on is created with the key auto and told apart by its
        // command parameter and group; this one is a Checked option whose parameter is the
        // argument-less flag --no-mixed.
        varOptions.setVariableName("Suppress unpaired alignments for paired reads");
        varOptions.setHelpMsg("By default, when bowtie2 cannot find a concordant or discordant alignment for a pair, it then tries to find alignments for the individual mates. This option disables that behavior.");
        varOptions.setCommandParamater("--no-mixed");
        varOptions.setVariableGroup(GROUP_PIAR);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Suppress discordant alignments for paired reads");
        varOptions.setHelpMsg("By default, bowtie2 looks for discordant alignments if it cannot find any concordant alignments. A discordant alignment is an alignment where both mates align uniquely, but that does not satisfy the paired-end constraints (--fr/--rf/--ff, -I, -X). This option disables that behavior.");
        varOptions.setCommandParamater("--no-discordant");
        varOptions.setVariableGroup(GROUP_PIAR);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Not concordant when mates extend past each other");
        varOptions.setHelpMsg("If the mates \"dovetail\", that is if one mate alignment extends past the beginning of the other such that the wrong mate begins upstream, consider that to be concordant. See also: Mates can overlap, contain or dovetail each other. Default: mates cannot dovetail in a concordant alignment.");
        varOptions.setCommandParamater("--dovetail");
        varOptions.setVariableGroup(GROUP_PIAR);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Not concordant when one mate alignment contains other");
        varOptions.setHelpMsg("If one mate alignment contains the other, consider that to be non-concordant. See also: Mates can overlap, contain or dovetail each other. Default: a mate can contain the other in a concordant alignment.");
        varOptions.setCommandParamater("--no-contain");
        varOptions.setVariableGroup(GROUP_PIAR);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Not concordant when mates overlap at all");
        varOptions.setHelpMsg("If one mate alignment overlaps the other at all, consider that to be non-concordant. See also: Mates can overlap, contain or dovetail each other. Default: mates can overlap in a concordant alignment.");
        varOptions.setCommandParamater("--no-overlap");
        varOptions.setVariableGroup(GROUP_PIAR);
        jobDesc.addVariable(varOptions);

        /*
         *  Alignment Options
         */
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        // Integer options in the Alignment group set -N, -L, --dpad and --gbar, while the String
        // options -i and --n-ceil take a Bowtie 2 function spec such as S,1,1.15 entered as text.
        varOptions.setVariableName("Max # of mismatches in seed alignment");
        varOptions.setHelpMsg("Sets the Max number of mismatches allowed in a seed alignment during multiseed alignment. Can be set to 0 or 1. Setting this higher makes alignment slower (often much slower) but increases sensitivity. Default: 0");
        varOptions.setCommandParamater("-N");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        varOptions.setVariableName("Length of seed substrings");
        varOptions.setHelpMsg("Sets the length of the seed substrings to align during multiseed alignment. Smaller values make alignment slower but more sensitive. Default: the --sensitive preset is used by default, which sets -L to 20 both in --end-to-end mode and in --local mode. Must be > 3 and < 32. Default (22)");
        varOptions.setCommandParamater("-L");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
        varOptions.setVariableName("Interval between seed substrings w/r/t read len");
        varOptions.setHelpMsg("Sets a function governing the interval between seed substrings to use during multiseed alignment. Default (S,1,1.15)");
        varOptions.setCommandParamater("-i");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
        // Worked example of the function spec: L,0,0.15 on a 100-base read gives 0 + 0.15 × 100 =
        // 15 ambiguous characters allowed before the read is filtered.
        varOptions.setVariableName("Func for max # non-A/C/G/Ts permitted in Alignment");
        varOptions.setHelpMsg("Sets a function governing the maximum number of ambiguous characters (usually Ns and/or .s) allowed in a read as a function of read length. For instance, specifying -L,0,0.15 sets the N-ceiling function f to f(x) = 0 + 0.15 * x, where x is the read length. See also: setting function options. Reads exceeding this ceiling are filtered out. Default (L,0,0.15)");
        varOptions.setCommandParamater("--n-ceil");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        varOptions.setVariableName("Number of extr ref char");
        varOptions.setHelpMsg("Pads dynamic programming problems by <int> columns on either side to allow gaps. Default (15)");
        varOptions.setCommandParamater("--dpad");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        varOptions.setVariableName("Disallow gaps within <int> nucs of read extremes");
        varOptions.setHelpMsg("Disallow gaps within <int> nucs of read extremes. Default (4)");
        varOptions.setCommandParamater("--gbar");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        // The remaining Alignment options are Checked, each mapping to a single flag:
        // --ignore-quals, --nofw, --norc and --no-1mm-upfront.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Treat all quality values as 30 on Phred scale");
        varOptions.setHelpMsg("When calculating a mismatch penalty, always consider the quality value at the mismatched position to be the highest possible, regardless of the actual value. I.e. input is treated as though all quality values are high. This is also the default behavior when the input doesn't specify quality values (e.g. in -f, -r, or -c modes)");
        varOptions.setCommandParamater("--ignore-quals");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Do not align forward (original) version of read");
        varOptions.setHelpMsg("Bowtie2 will not attempt to align unpaired reads to the forward (Watson) reference strand.");
        varOptions.setCommandParamater("--nofw");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Do not align reverse-complement version of read");
        varOptions.setHelpMsg("bowtie2 will not attempt to align unpaired reads against the reverse-complement (Crick) reference strand. In paired-end mode, --nofw and --norc pertain to the fragments; i.e. specifying --nofw causes bowtie2 to explore only those paired-end configurations corresponding to fragments from the reverse-complement (Crick) strand.");
        varOptions.setCommandParamater("--norc");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOptions.setVariableName("Do not allow 1 mismatch alignments before attempting to scan for the optimal seeded alignments");
        varOptions.setHelpMsg("By default, Bowtie 2 will attempt to find either an exact or a 1-mismatch end-to-end alignment for the read before trying the multiseed heuristic. Such alignments can be found very quickly, and many short read alignments have exact or near-exact end-to-end alignments. However, this can lead to unexpected alignments when the user also sets options governing the multiseed heuristic, like -L and -N. For instance, if the user specifies -N 0 and -L equal to the length of the read, the user will be surprised to find 1-mismatch alignments reported. This option prevents Bowtie 2 from searching for 1-mismatch end-to-end alignments before using the multiseed heuristic, which leads to the expected behavior when combined with options such as -L and -N. This comes at the expense of speed.");
        varOptions.setCommandParamater("--no-1mm-upfront");
        varOptions.setVariableGroup(GROUP_ALIGNMENT);
        jobDesc.addVariable(varOptions);

        /*
         *  Scoeing Options
         */
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        // Scoring options; per its help text, the match bonus only affects --local mode.
        varOptions.setVariableName("Match bonus");
        varOptions.setHelpMsg("Sets the match bonus. In --local mode <int> is added to the alignment score for each position where a read character aligns to a reference character and the characters match. Not used in --end-to-end mode. Default: 2.");
        varOptions.setCommandParamater("--ma");
        varOptions.setVariableGroup(GROUP_SCORING);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        // Worked example from the help formula: with MX 6, MN 2 and quality 20, the penalty is 2 +
        // floor(4 × 20 / 40) = 4; with quality 40 or higher it reaches 6.
        varOptions.setVariableName("Max penalty for mismatch MX,MN ");
        varOptions.setHelpMsg("Sets the maximum (MX) and minimum (MN) mismatch penalties, both integers. A number less than or equal to MX and greater than or equal to MN is subtracted from the alignment score for each position where a read character aligns to a reference character, the characters do not match, and neither is an N. If --ignore-quals is specified, the number subtracted quals MX. Otherwise, the number subtracted is MN + floor( (MX-MN)(MIN(Q, 40.0)/40.0) ) where Q is the Phred quality value. Default: MX = 6, MN = 2.. Default (6)");
        varOptions.setCommandParamater("--mp");
        varOptions.setVariableGroup(GROUP_SCORING);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        varOptions.setVariableName("Penalty for non-A/C/G/Ts in read/ref");
        varOptions.setHelpMsg("Sets penalty for positions where the read, reference, or both, contain an ambiguous character such as N. Default (1)");
        varOptions.setCommandParamater("--np");
        varOptions.setVariableGroup(GROUP_SCORING);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
        // Worked example: with 5,3 a read gap of length 2 costs 5 + 2 × 3 = 11; the reference gap
        // option below uses the same formula.
        varOptions.setVariableName("Read gap open, extend penalties <int1>,<int2>");
        varOptions.setHelpMsg("Sets the read gap open (<int1>) and extend (<int2>) penalties. A read gap of length N gets a penalty of <int1> + N * <int2>. Default (5,3)");
        varOptions.setCommandParamater("--rdg");
        varOptions.setVariableGroup(GROUP_SCORING);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
        varOptions.setVariableName("Reference gap open, extend penalties <int1>,<int2>");
        varOptions.setHelpMsg("Sets the reference gap open (<int1>) and extend (<int2>) penalties. A reference gap of length N gets a penalty of <int1> + N * <int2>. Default (5.3)");
        varOptions.setCommandParamater("--rfg");
        varOptions.setVariableGroup(GROUP_SCORING);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
        // Worked example: L,-0.6,-0.6 on a 100-base read gives -0.6 + (-0.6 × 100) = -60.6 as the
        // lowest score still reported.
        varOptions.setVariableName("Min acceptable alignment score w/r/t read length");
        varOptions.setHelpMsg("Sets a function governing the minimum alignment score needed for an alignment to be considered valid (i.e. good enough to report). This is a function of read length. For instance, specifying L,0,-0.6 sets the minimum-score function f to f(x) = 0 + -0.6 * x, where x is the read length. See also: setting function options. Default ( G,20,8 for local, L,-0.6,-0.6 for end-to-end)");
        varOptions.setCommandParamater("--score-min");
        varOptions.setVariableGroup(GROUP_SCORING);
        jobDesc.addVariable(varOptions);

        /*
         * keep Sam Files
         */
        VariableDescriptor varConvertToSam = VariableDescriptor.createDescriptorFor(OPTION_KEEP_TO_SAM, VariableType.Checked, VariableRole.Option);
        // Unchecked by default, so the conversion batch deletes each SAM once its BAM has been
        // written.
        varConvertToSam.setVariableName("Keep Sam Files.");
        varConvertToSam.setHelpMsg("Output files are coverted to bam format and sam files are deleted by default. If you need to keep the sam files format check this option.");
        jobDesc.addVariable(varConvertToSam);

        /*
         * Job Output
         */
        VariableDescriptor outputVarAcceptedHits = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files, VariableRole.Output);
        // Output role; each BAM path is assigned per library in the naming batch as
        // <outputFolder>/<name>.bam.
        outputVarAcceptedHits.setVariableName("aligned Files");
        outputVarAcceptedHits.setHelpMsg("A list of read alignments in Bam format.");
        jobDesc.addVariable(outputVarAcceptedHits);
        
        // Internal role, so the SAM list is only passed between batches of the generated script.
        varOptions = VariableDescriptor.createDescriptorFor(OUTPUT_SAM_FILES, VariableType.Files, VariableRole.Internal);
        varOptions.setVariableName("SAM Files");
        varOptions.setHelpMsg("SAM Files.");
        jobDesc.addVariable(varOptions);

        VariableDescriptor outputVarLibraryName = VariableDescriptor.createDescriptorFor(OUTPUT_LIBRARY_NAMES, VariableType.Strings, VariableRole.Internal);
        // Strings holding one library name per input index; hidden from the GUI and filled at run
        // time by the naming batch.
        outputVarLibraryName.setVariableName("Library Names");
        outputVarLibraryName.setHelpMsg("Library Names");
        outputVarLibraryName.setGUIVisible(false);
        jobDesc.addVariable(outputVarLibraryName);

        //Add Preprocessing filters.
        PreprocessingFilters.addPrepresoccesingRMFilter(jobDesc, outputVarAcceptedHits, jobDesc.getVariableDescById(OPTION_RM_FILTER));

        // Builds the job's live variables from jobDesc; it must follow every addVariable call and
        // the filter registration, and precede every getVariable call below.
        initJobFromDesc(jobDesc);

        // Covers a file list already present at construction time; later changes to the list go
        // through notifyVarValueChanged.
        if (((FileVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) {
            getVariable(INPUT_READS_TYPE).setValue("Paired-end");
        }

        /*
         * Variable Rules
         */
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE),
                getVariable(INPUT_INDEX_FILE),
                VariablesRule.Condition.False,
                VariablesRule.Action.Enable,
                true);

        // Together with the index-choice rule above, which enables INPUT_INDEX_FILE when the
        // choice is false, these three rules enable the minimum insert, maximum insert and
        // orientation only while the hidden reads type equals Paired-end.
        new VariablesRule(getVariable(INPUT_READS_TYPE),
                getVariable(INPUT_MAPPING_MIN_INSERT),
                VariablesRule.Condition.EqualTo,
                VariablesRule.Action.Enable,
                "Paired-end");
        new VariablesRule(getVariable(INPUT_READS_TYPE),
                getVariable(INPUT_MAPPING_MAX_INSERT),
                VariablesRule.Condition.EqualTo,
                VariablesRule.Action.Enable,
                "Paired-end");
        new VariablesRule(getVariable(INPUT_READS_TYPE),
                getVariable(INPUT_MAPPING_ORIENTATION),
                VariablesRule.Condition.EqualTo,
                VariablesRule.Action.Enable,
                "Paired-end");

        // The other side of the index choice: when it is true, the FASTA file and the prefix are
        // enabled.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE),
                getVariable(INPUT_INDEX_FASTA_FILE),
                VariablesRule.Condition.True,
                VariablesRule.Action.Enable,
                true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE),
                getVariable(INPUT_INDEX_PREFIX),
                VariablesRule.Condition.True,
                VariablesRule.Action.Enable,
                true);
    }

    /**
     * Keeps the hidden reads type in step with INPUT_FASTQ_FILE: a change to that key resets it to
     * Paired-end or Single-end from the file list's pairing. Other keys are ignored, any exception
     * from the lookup or cast is swallowed, and the method returns true in every case.
     */
    public boolean notifyVarValueChanged(String varKey, String value) {
        try {
            if (varKey.equals(INPUT_FASTQ_FILE)) {
                if (((FileVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) {
                    getVariable(INPUT_READS_TYPE).setValue("Paired-end");
                } else {
                    getVariable(INPUT_READS_TYPE).setValue("Single-end");
                }
            }
        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * Rewrites a value before it is stored, but only for INPUT_INDEX_FILE; every other key gets
     * its value back untouched.
     */
    public String notifyVarValueChanging(String varKey, String value) {
        try {
            if (!varKey.equals(INPUT_INDEX_FILE)) {
                return value;
            }
            String refIndex = value;
            String ext = FilenameUtils.getExtension(refIndex);
            // Extensions are compared with their leading dot. A null extension or anything other
            // than .bt2, .bt or .bt2l keeps the value as entered and only attaches a warning to
            // the variable.
            if (!(ext != null && (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l")))) {
                this.getVariable(INPUT_INDEX_FILE).setWarning("May not be a Bowtie Index File.");
                return value;
            }
            // The basename helper is applied twice in a row, the second call working on the first
            // call's result.
            String raw = FilenameUtils.getBasename(refIndex, true);
            raw = FilenameUtils.getBasename(raw, true);
            // Commons IO getPath returns the directory without its root prefix, for example
            // data/ref/ for /data/ref/genome.1.bt2, so a slash is put back in front when the path
            // is rebuilt.
            String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
            return "/" + path + raw;
        } catch (Exception ex) {
            // On any exception the key and job id are printed to standard output and the method
            // falls through to return the value unchanged.
            System.out.println("notifyVarValueChanging Error in " + varKey + "  " + this.getJobDescID());
        }

        return value;
    }

    @Override
    public boolean isValid() {
        // Delegates to the base class; no job-specific checks are added.
        return super.isValid();
    }

    /**
     * Appends one bash script in stages: build or choose the index, compute per-library names and
     * paths, run Bowtie 2 per library, convert SAM to BAM, then sort and index each BAM. Each
     * stage reads shell variables set by an earlier one (_outputIndexFile, outputFolder,
     * per-library names and paths), so the stages must stay in this order.
     */
    protected void generateCommand(StringBuilder command) {

        /*
         *  Generating the INDEX
         */
        String indexCreateProg = Constants.PIPELINE_BASE_PATH + "bowtie2-build -q ";
        // The index choice is compared with "true" by a BashConditions test inside the generated
        // IF, so the branch is taken by bash when the script runs, not by Java.
        String createNewIndex = getVariable(INPUT_INDEX_CHOICE).$();
        // Name of the shell variable that both branches assign and that every Bowtie 2 call passes
        // to -x. Example: FASTA /data/ref/hg.fa with prefix hgidx gives ${_baseDir}/hgidx, i.e.
        // /data/ref/hgidx, and bowtie2-build writes its index files under that prefix; with an
        // empty prefix the FASTA basename is used in the same directory. When an existing index is
        // chosen, the stored INPUT_INDEX_FILE value is used as is.
        String outputIndexFile = "_outputIndexFile";
        command.append(BashHelper.IF(
                BashConditions.Equal(createNewIndex, "true"),
                "_baseDir=$(dirname \"" + getVariable(INPUT_INDEX_FASTA_FILE).$() + "\")\n"
                + "inputIndexFileBaseName=" + BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE)) + outputIndexFile + "=\"${_baseDir}/${inputIndexFileBaseName}\"\n"
                + BashHelper.IF(getVariable(INPUT_INDEX_PREFIX).$(),
                        (outputIndexFile + "=\"${_baseDir}/" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n")
                )
                + "prefixOption=\"  ${" + outputIndexFile + "}\"\n"
                + BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$(), (indexCreateProg + getVariable(INPUT_INDEX_FASTA_FILE).$() + " ${prefixOption} "),
                        "bowtie2-build Reference Index")
                , outputIndexFile + "=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n"
        ));

        /*
         * Run The aligner
         */
        command.append("set -o pipefail \n");
        // The pipefail set just above makes each bowtie2 | tee pipeline report bowtie2's failure
        // rather than tee's success. outputFolder is read by every later stage and by the script
        // from getFilterCheckCommand.
        command.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
        // align_summary holds one text file per library with Bowtie 2's console output; it is
        // created only if missing, so a rerun does not fail on mkdir.
        command.append("[ -d \"${outputFolder}/align_summary\" ] ||  mkdir \"${outputFolder}/align_summary\" \n");
        // First pass over the inputs, without logging, only sets variables. The first block sets
        // outputFileName to the library name for index $_i or, when that is empty, to the first
        // file's basename; the paired block, when the name is empty, uses hlp_lncName on both
        // basenames and, if that gives nothing, joins them with an underscore, e.g. A_R1 and A_R2
        // give A_R1_A_R2. The final block fixes the BAM, SAM and library-name entries for that
        // index from outputFileName.
        command.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                // this vars
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=\"${inputFile1BaseName}\"\n",
                        "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"),
                "",
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )\n"
                        + "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"),
                // old vars
                getVariable(OUTPUT_BAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"\n"
                + getVariable(OUTPUT_SAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.sam\"\n"
                + getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n",
                true
        ));
        // Second pass runs Bowtie 2 once per library with the same option string: -U for a single
        // file, -1 and -2 for a pair, SAM written to the output folder. |& sends stderr as well as
        // stdout through tee, so the alignment summary lands in
        // align_summary/<name>_align_summary.txt, which getFilterCheckCommand later greps for the
        // overall rate.
        command.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
                "echo \"Running Bowtie2 for : ${_inputFile1}\"\n"
                + Constants.PIPELINE_BOWTIE2_EXE + getOptionParamatersStrAs$()
                + " -S \"${outputFolder}/${outputFileName}.sam\" -x ${_outputIndexFile} -U ${_inputFile1} |& tee  \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\" \n",
                "echo \"Running Bowtie2 for : ${_inputFile1},${_inputFile2}\"\n"
                + Constants.PIPELINE_BOWTIE2_EXE + getOptionParamatersStrAs$()
                + " -S \"${outputFolder}/${outputFileName}.sam\" -x ${_outputIndexFile} -1 ${_inputFile1}  -2  ${_inputFile2}  |& tee   \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\"  \n"
        ));

        // Restores the default pipeline exit status before the conversion batch, which runs
        // samtools view only when the SAM is non-empty ([ -s ]) and then deletes the SAM unless
        // OPTION_KEEP_SAM is checked; an empty or missing SAM yields no BAM.
        command.append("set +o pipefail \n");

        /*
         * Convert to Bam Files
         */
        command.append(BashHelper.BatcherParallelSingleton((FilesVariable) getVariable(OUTPUT_SAM_FILES),
                "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n",
                Tracking.trackLog("Converting Sam file ${outputFileName}.sam to Bam")
                + BashHelper.echo("Converting Sam file ${outputFileName}.sam to Bam format.")
                + "[ -s \"${outputFolder}/${outputFileName}.sam\" ] && samtools view -S -b  \"${outputFolder}/${outputFileName}.sam\"  > \"${outputFolder}/${outputFileName}.bam\"\n"
                + BashHelper.IF(BashConditions.False(getVariable(OPTION_KEEP_TO_SAM)),
                        Tracking.trackLog("Cleaning: Deleting sam file ${outputFileName}.sam")
                        + "[ -f \"${outputFolder}/${outputFileName}.sam\" ] && rm \"${outputFolder}/${outputFileName}.sam\" "
                        + ""
                ), "Convert Sam to Bam"));

        // Last pass sorts each existing BAM into <name>.bam.sorted.bam, removes the unsorted file,
        // moves the sorted one back to the original path and runs samtools index on it, so the
        // OUTPUT_FILES paths stay valid and now point to sorted, indexed files. The file-exists
        // test skips libraries whose BAM was never made.
        FilesVariable outBamFiles = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
        command.append(BashHelper.BatcherParallelSingleton(outBamFiles,
                "",
                BashHelper.If(BashConditions.fileExist(outBamFiles.$("${_i}")))
                .Then(st("samtools sort -o " + outBamFiles.$("${_i}") + ".sorted.bam " + outBamFiles.$("${_i}"))
                        + st("rm " + outBamFiles.$("${_i}"))
                        + st("mv " + outBamFiles.$("${_i}") + ".sorted.bam " + outBamFiles.$("${_i}"))
                        + st("samtools index " + outBamFiles.$("${_i}"))
                ).toString(),
                "samtools index"));
    }
    
    /**
     * Builds the alignment-rate check for the RM filter. A job with a parent records a Fail when
     * the rate is too low, a standalone job (getParent() null) only a Warning. The script uses
     * ${outputFolder} and the per-library names without assigning them; in the shown code they are
     * set by the script from generateCommand.
     */
    protected String getFilterCheckCommand() {

        String checkLevel = TrackCheckLevels.Fail.toString();
        if (this.getParent() == null) {
            checkLevel = TrackCheckLevels.Warning.toString();
        }

        String filterName = "RM";
        // _g_filter_status is assigned the check level only when a library falls below the
        // threshold; when every library passes it is left as it was.
        String statusVar = "_g_filter_status";
        String cmdCheck = "";
        cmdCheck += "dARate=\"" + getVariable(OPTION_RM_FILTER).$() + "\"\n";
        // An empty OPTION_RM value falls back to 80 in the shell, matching the descriptor's
        // default.
        cmdCheck += "[ -n \"${dARate}\" ] ||  dARate=\"80\" \n";
        // Per library, fileNames holds the input file, or both mates comma-separated, for the
        // tracking entry. The summary is printed with each % doubled so printf does not read it as
        // a format. The line holding "overall alignment", e.g. "95.20% overall alignment rate", is
        // split on %, giving aRate=95.20; bc turns 95.20>=80 into 1, so Pass is logged. With 70.5
        // bc gives 0, a check at checkLevel is logged and the status variable set. A missing line
        // gives aRate 0, which fails any positive threshold.
        cmdCheck += BashHelper.Batcher_noLog((FileListVariable) this.getVariable(MappingBowtie2Job.INPUT_FASTQ_FILE),
                "outputFileName=\"" + this.getVariable(MappingBowtie2Job.OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"
                + "fileNames=\"${_inputFile1}\"\n"
                ,
                "",
                "fileNames=\"${fileNames},${_inputFile2}\"\n",
                "allRes=$(cat  \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\")\n"
                + "allRes=${allRes//%/%%}\n"
                + "printf \"A summary of the alignment counts:\\n\"\n"
                + "printf \"$allRes\\n\\n\"\n"
                + "alignRes=$(grep  \"overall alignment\" \"${outputFolder}/align_summary/${outputFileName}_align_summary.txt\")\n"
                + "IFS=\"%\" read -r -a fres <<< \"$alignRes\"\n"
                + "aRate=${fres[0]}\n"
                + "[ -n \"${aRate}\" ] || aRate=\"0\"\n"
                + "com=$(echo $aRate\">=\"$dARate | bc -l)\n"
                + BashHelper.IF("[ $com -eq 0 ]",
                        Tracking.trackLogCheck("${fileNames}", filterName, TrackCheckType.Filter, checkLevel, "Overall Alignment rate ${aRate} is less than defined threshold $dARate")
                        + (BashHelper.assign(statusVar, checkLevel)),
                        Tracking.trackLogCheck("${fileNames}", filterName, TrackCheckType.Filter, TrackCheckLevels.Pass, "Overall Alignment rate ${aRate} is Ok"))
        );
        // Only the script text is returned; nothing is executed by this method.
        return cmdCheck;
    }
}
