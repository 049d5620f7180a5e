/*
 * Defines a workflow job that maps RNA-Seq FASTQ reads to a reference with TopHat2 and renders the
 * whole run as a bash script. createInputs, createOutputs and createOptions register variable
 * descriptors on the inherited jobDesc, and createRules ties their enabled and required states
 * together. While values are edited, the two notify methods turn dropped index files into index
 * prefixes and keep the hidden read type in step with the chosen FASTQ files. generateCommand
 * appends, in a fixed order, reference index preparation, an optional transcriptome build,
 * per-library output naming, parallel tophat runs, BAM indexing and extraction of each library's
 * overall alignment rate. getFilterCheckCommand compares those stored rates with a threshold, so
 * its output only has meaningful input after the extraction section has run.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.PreprocessingFilters;
import com.calvetro.utils.Constants;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.DescFilters;
import com.calvetro.workflow.descriptors.FoldersVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.executer.BashProcessBlock;
import com.calvetro.workflow.executer.CMLPairedTemplate;
import com.calvetro.workflow.executer.CMLTemplate;
import com.calvetro.workflow.executer.cmds.MV;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Descriptors are looked up by key through the inherited getVariable, so each constant below is
 * the key string a descriptor is registered under. Several options are created with the key "auto"
 * instead, and the -G annotation file among them is found by its command switch through
 * getVariableByCMDSwitch.
 */
public class MappingTophatJob extends ISWFJob {

    /**
     * JOB_ID and JOB_NAME go to the superclass constructor, which provides the jobDesc that every
     * create method fills.
     */
    public static final String JOB_ID = "Tophat";
    public static final String JOB_NAME = "Tophat2";

    /**
     * Input keys: the string, not the constant name, is what getVariable matches, so
     * INPUT_FASTQ_FILE resolves to the descriptor stored as INPUT_FILES.
     */
    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    public static final String INPUT_READS_TYPE = "INPUT_READS_TYPE";
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";

    public static final String INPUT_MAPPING_ORIENTATION = "INPUT_MAPPING_ORIENTATION";
    /**
     * The standard deviation, discordant-pair and mean distance keys are the mate-pair settings
     * registered in createInputs, and createRules enables them only while INPUT_READS_TYPE equals
     * Paired-end.
     */
    public static final String INPUT_STD_INNER_DISTANCE = "INPUT_MAPPING_MIN_INSERT";
    public static final String INPUT_REPORT_DISCORDANT_PAIR = "INPUT_REPORT_DISCORDANT_PAIR";
    public static final String INPUT_MEAN_INNER_DISTANCE = "INPUT_MAPPING_INSERT_SIZE";

    /**
     * Keys for tophat options that have a fixed identity; the remaining options in createOptions
     * are created with the key "auto" and have no constant here.
     */
    private static final String OPTION_MAX_REALIGN_EDIT_DISTANCE = "MAX_REALIGN_EDIT_DISTANCE";
    private static final String OPTION_MAX_EDIT_DISTANCE = "MAX_EDIT_DISTANCE";
    private static final String OPTION_LIBRARY_TYPE = "LIBRARY_TYPE";
    private static final String OPTION_FINAL_READ_MISMATCHES = "FINAL_READ_MISMATCHES";
    private static final String OPTION_USE_BOWTIE_N_MODE = "USE_BOWTIE_N_MODE";
    private static final String OPTION_MIN_ANCHOR_LENGTH = "MIN_ANCHOR_LENGTH";
    private static final String OPTION_SPLICE_MISMATCHES = "SPLICE_MISMATCHES";
    private static final String OPTION_MAXIMUM_INTRON_LENGTH = "MAXIMUM_INTRON_LENGTH";
    private static final String OPTION_MAX_INSERTION_LENGTH = "MAX_INSERTION_LENGTH";
    private static final String OPTION_MAX_DELETION_LENGTH = "MAX_DELETION_LENGTH";
    private static final String OPTION_MAXIMUM_NUMBER_OF_ALIGNMENTS = "MAXIMUM_NUMBER_OF_ALIGNMENTS";
    private static final String OPTION_MIN_SEGMENT_INTRON = "MIN_SEGMENT_INTRON";
    private static final String OPTION_MAX_SEGMENT_INTRON = "MAX_SEGMENT_INTRON";
    private static final String OPTION_SEGMENT_MISMATCHES = "SEGMENT_MISMATCHES";
    private static final String OPTION_SEGMENT_LENGTH = "SEGMENT_LENGTH";
    private static final String OPTION_USE_MICROEXON_SEARCH = "USE_MICROEXON_SEARCH";

    /**
     * Output keys. OUTPUT_ACCEPTED_HITS is stored as OUTPUT_FILES and holds one path per library
     * index, ${outputFolder}/<name>.bam, which generateCommand records before tophat runs and
     * fills with a move afterwards. OUTPUT_REF_INDEX carries the bowtie2 index prefix from the
     * index block to every later step.
     */
    public static final String OUTPUT_ACCEPTED_HITS = "OUTPUT_FILES";
    public static final String OUTPUT_JUNCTION_FILE = "OUTPUT_JUNCTION_FILE";
    public static final String OUTPUT_INSERTION_FILE = "OUTPUT_INSERTION_FILE";
    public static final String OUTPUT_DELETION_FILE = "OUTPUT_DELETION_FILE";
    private static final String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";

    /**
     * Group labels passed to setVariableGroup, splitting the options into a transcriptome set and
     * a general mapping set.
     */
    private static final String GROUP_TRANSCRIPTOME = "Reference Transcriptome";
    private static final String GROUP_GENERAL = "General";

    /**
     * OPTION_RM_FILTER names the overall alignment rate threshold option, whose default is 80.
     * OUTPUT_LIBRARY_NAMES is the hidden per-index list of library names that the naming loop
     * writes and that later script sections read back with the same index $_i.
     */
    public static final String OPTION_RM_FILTER = "OPTION_RM";
    public static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";
    public static final String INTERNAL_TMP_FOLDERS = "INTERNAL_TMP_FOLDERS";

    /**
     * Keys for building a transcriptome index. When OPTION_BUILD_NEW_TRANS is true, the second
     * block of generateCommand uses the reference, folder and prefix options, and createRules
     * enables or disables them as a group.
     */
    private static final String OPTION_BUILD_NEW_TRANS = "OPTION_BUILD_NEW_TRANS";
    private static final String OPTION_REF_NEW_TRANS = "OPTION_REF_NEW_TRANS";
    private static final String OPTION_FODLER_NEW_TRANS = "OPTION_FODLER_NEW_TRANS";
    private static final String OPTION_TRANS_INDEX = "OPTION_TRANS_INDEX";
    private static final String OPTION_PREFIX_NEW_TRANS = "OPTION_PREFIX_NEW_TRANS";
    private static final String OPTION_NEW_TRANS_SAME_REF = "OPTION_NEW_TRANS_SAME_REF";

    /**
     * Descriptor returned by PreprocessingFilters.addPrepresoccesingRMFilter in createOutputs; it
     * is null until createOutputs has assigned it.
     */
    JobDescriptor validationJobDesc;

    /**
     * Sets only descriptive metadata on jobDesc: the description, a publication record and a
     * manual link. No variables are registered in the constructor.
     */
    public MappingTophatJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("TopHat2 is a program that aligns RNA-Seq reads to a genome in order to identify exon-exon splice junctions.");
        jobDesc.addPublication(new Publication().setTitle("Kim D, Pertea G, Trapnell C, Pimentel H, Kelley R and Salzberg SL. 2013. \"TopHat2: Accurate Alignment of Transcriptomes in the Presence of Insertions, Deletions and Gene Fusions.\" Genome Biology 14 (4): R36").setDOI("doi:10.1186/gb-2013-14-4-r36").setPubmed("23618408"));
        jobDesc.addLink(new JobLink().setTitle("TopHat2").setUrl("https://ccb.jhu.edu/software/tophat/manual.shtml").setType(JobLink.LinkType.Manual));
    }

    /**
     * Runs after a variable has changed. When the FASTQ list changes, it copies the list's paired
     * flag into the hidden INPUT_READS_TYPE selection, which in turn drives the paired-end rules
     * set up in createRules. Any other key leaves everything untouched, and the method returns
     * true in every case, including after a caught exception.
     */
    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        try {

            if (varKey.equals(INPUT_FASTQ_FILE)) {
                // The literals Paired-end and Single-end must match the option values added in
                // createInputs, because the rules in createRules compare against the exact string
                // Paired-end.
                if (((FileVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) { // paired end
                    getVariable("INPUT_READS_TYPE").setValue("Paired-end");
                } else {
                    getVariable("INPUT_READS_TYPE").setValue("Single-end");
                }
            }

        } catch (Exception ex) {
            // A failed cast or lookup is only printed to standard error; the change itself is
            // still reported as accepted.
            ex.printStackTrace(System.err);
        }
        return true;
    }

    /**
     * Runs while a value is being set. For the two index-path keys it can return a rewritten
     * absolute index prefix instead of the dropped file. For every other key, for unrecognised
     * extensions and after an exception, it returns value unchanged.
     */
    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        try {

            if (varKey.equals(INPUT_INDEX_FILE)) {
                // A bowtie index set consists of several files that share one prefix, and tophat
                // takes that prefix rather than any single file, so the dragged file is reduced to
                // the shared prefix here.
                String refIndex = value;
                String ext = FilenameUtils.getExtension(refIndex);
                System.out.println(ext);
                // Extensions are compared including their leading dot. Only .bt, .bt2 and .bt2l
                // are treated as index files; anything else just gets a warning.
                if (ext != null && (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l"))) {
                    // The name goes through getBasename twice, and a third time when what remains
                    // ends in .rev. The aim is that a forward file such as genome.1.bt2 and a
                    // reverse file such as genome.rev.1.bt2 both reduce to genome.
                    String raw = FilenameUtils.getBasename(refIndex,true);
                    raw = FilenameUtils.getBasename(raw,true);
                    String ext2 = FilenameUtils.getExtension(raw,true);
                    if (ext2 != null && ext2.equals(".rev")) {
                        raw = FilenameUtils.getBasename(raw,true);
                    }
                    // Apache Commons IO getPath returns the directory without its root prefix, for
                    // example data/idx/ for /data/idx/genome.1.bt2. The leading slash is therefore
                    // added back, and the result here is /data/idx/genome.
                    String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                    return "/" + path + raw;
                } else {
                    // An unrecognised file is kept as the value with only a warning attached;
                    // control then falls through to the final return of value.
                    getVariable(INPUT_INDEX_FILE).setWarning("May not be a Bowtie Index File.");

                }
            }
            // The transcriptome index accepts more file kinds: the bowtie2 files plus .fa, .gff,
            // .tlst and .ver files that share the transcriptome prefix. Any other extension is
            // returned untouched.
            if (varKey.equals(OPTION_TRANS_INDEX)) {
                String refIndex = (String) value;
                String ext = FilenameUtils.getExtension(refIndex);
                System.out.println(ext);
                if (ext != null && (ext.equals(".bt2") || ext.equals(".bt2l") || ext.equals(".fa") || ext.equals(".gff") || ext.equals(".tlst") || ext.equals(".ver"))) {
                    String raw = FilenameUtils.getBasename(refIndex,true);
                    // Only multi-part names (.bt2, .bt2l, .tlst) get a second strip. A
                    // single-suffix file such as prefix.fa or prefix.gff is reduced after one, so
                    // both kinds yield the same prefix.
                    if (ext.equals(".bt2") || ext.equals(".bt2l") || ext.equals(".tlst")) {
                        raw = FilenameUtils.getBasename(raw,true);
                    }
                    String ext2 = FilenameUtils.getExtension(raw,true);
                    if (ext2 != null && ext2.equals(".rev")) {
                        raw = FilenameUtils.getBasename(raw,true);
                    }
                    // Rebuilds an absolute path as for the reference index above. This prefix form
                    // is what appears after --transcriptome-index=, the switch and equals
                    // separator that createOptions gives this option.
                    String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                    return "/" + path + raw;
                } else {
                    return value;
                }
            }

        } catch (Exception ex) {
            // Failures are reported on standard output with the key and job id, and the unmodified
            // value is still returned below.
            System.out.println("notifyVarValueChanging Error in " + varKey + "  " + getJobDescID());
        }

        return value;
    }

    /**
     * Appends the main bash script, one section after another. The second appended block runs only
     * when OPTION_BUILD_NEW_TRANS is true. It picks a transcript prefix (the -G annotation file's
     * basename unless OPTION_PREFIX_NEW_TRANS is set) and either reuses the reference index, when
     * OPTION_NEW_TRANS_SAME_REF is true, or builds a new bowtie2 index under the transcriptome
     * folder. It then runs tophat with -G and --transcriptome-index but no reads, building the
     * transcriptome index before any mapping starts.
     */
    protected void generateCommand(StringBuilder cmdBuilder) {
        // Bash variable that both branches of the first block assign. With INPUT_INDEX_CHOICE
        // true, it becomes the FASTA's directory joined with INPUT_INDEX_PREFIX, or with the FASTA
        // basename when the prefix is empty, and bowtie2-build writes the index there. Otherwise
        // it is simply the existing INPUT_INDEX_FILE prefix. For a FASTA in /ref with prefix
        // hgidx, the value is /ref/hgidx.
        String outputIndexFile = getVariable(OUTPUT_REF_INDEX).getBashVarName();
    // prepare  index
        cmdBuilder.append(BashHelper.If(BashConditions.Equal(getVariable(INPUT_INDEX_CHOICE), "true"))
                .Then("_baseDir=$(dirname \"" + getVariable(INPUT_INDEX_FASTA_FILE).$() + "\")\n"
                        + "inputIndexFileBaseName=" + BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE)) + "\n"
                        + outputIndexFile + "=\"${_baseDir}/${inputIndexFileBaseName}\"\n"
                        + BashHelper.If(BashConditions.notEmptyStr(getVariable(INPUT_INDEX_PREFIX)))
                                .Then(outputIndexFile + "=\"${_baseDir}/" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n")
                        + "prefixOption=\"${" + outputIndexFile + "}\"\n"
                        + BashHelper.command_withTrack(getVariable(INPUT_INDEX_FASTA_FILE).$(),
                                Constants.PIPELINE_BASE_PATH + "bowtie2-build -q  " + getVariable(INPUT_INDEX_FASTA_FILE).$() + " ${prefixOption} ", "bowtie2-build Reference Index")
                )
                .Else(outputIndexFile + "=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n")
        );

    // create transcriotome
        cmdBuilder.append(BashHelper.IF(BashConditions.Equal(getVariable(OPTION_BUILD_NEW_TRANS), "true"),
                "printf \"Buidling transcriptome ........ \\n\\n\" \n"
                + BashHelper.IF("[ -z \"" + getVariable(OPTION_PREFIX_NEW_TRANS).$() + "\" ]", "transcriptPrefix=" + BashHelper.getBaseName(getVariableByCMDSwitch("-G").getBashVarName()) + " \n",
                        "transcriptPrefix=\"" + getVariable(OPTION_PREFIX_NEW_TRANS).$() + "\" \n")
                + BashHelper.IF("[ \"" + getVariable(OPTION_NEW_TRANS_SAME_REF).$() + "\" = \"" + "true" + "\" ]", "transRef=\"" + getVariable(OUTPUT_REF_INDEX).$() + "\"\n",
                        "transRef=\"" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix}\" \n"
                        + BashHelper.command_withTrack(getVariable(OPTION_REF_NEW_TRANS).$(),
                                Constants.PIPELINE_BASE_PATH + "bowtie2-build " + getVariable(OPTION_REF_NEW_TRANS).$() + "  ${transRef} \n",
                                "bowtie2-build Transcriptome Index")
                )
                + jobId + "_oa_all=\"" + getOptionParamatersStrAs$() + " --transcriptome-index=" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix} \" \n"
                + BashHelper.command_withTrack("${transRef}", Constants.PIPELINE_BASE_PATH + "tophat -G " + getVariableByCMDSwitch("-G").$() + "  --transcriptome-index=" + getVariable(OPTION_FODLER_NEW_TRANS).$() + "/${transcriptPrefix}  ${transRef} \n", "Tophat Build Transcriptome")
                + "printf \"  ========================================== \\n\\n \" \n"
        ));

        // From here on the script reads the index through _refIndex and writes under outputFolder.
        // getExtractorCommand, appended at the end of this method, builds its summary paths from
        // outputFolder as well.
        cmdBuilder.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
        cmdBuilder.append("_refIndex=\"" + getVariable(OUTPUT_REF_INDEX).$() + "\"\n");
        // The reference sequence is expected as <prefix>.fa beside the index. If that file is
        // missing, a warning is logged and bowtie2-inspect writes it from the index itself; the
        // subshell groups the warning and the inspect so that both run only when the test fails.
        cmdBuilder.append("[ -f \"${_refIndex}.fa\" ]  || (  " + Tracking.trackLogWarning("Could not find FASTA file ${_refIndex}.fa , Will create it.") + Constants.PIPELINE_BASE_PATH + "bowtie2-inspect ${_refIndex} > \"${_refIndex}.fa\"  )\n");
        // The align_summary folder must exist before the moves that follow each tophat run place
        // the per-library summaries into it.
        cmdBuilder.append("[ -d \"${outputFolder}/align_summary\" ] ||  mkdir \"${outputFolder}/align_summary\" \n");
        /// set the output lobrary names
        cmdBuilder.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=\"${inputFile1BaseName}\"\n",
                        "outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n"),
                "",
                BashHelper.IF(" -z  \"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\" ",
                        "outputFileName=$(hlp_lncName  \"$inputFile1BaseName\" \"$inputFile2BaseName\" )\n"
                        + "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"),
                getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n"
                + getVariable(OUTPUT_ACCEPTED_HITS).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"\n",
                true
        ));

        // The loop above runs before any tophat command and fixes one name per input index.
        // Single-end uses the OUTPUT_LIBRARY_NAMES entry if set, otherwise the first file's
        // basename. Paired-end, when that entry is empty, asks hlp_lncName for a common name and
        // falls back to the two basenames joined by an underscore, so a and b give a_b. The loop
        // then records the name and the path ${outputFolder}/<name>.bam under $_i.
        CMLPairedTemplate tophatTemplate = new CMLPairedTemplate();
        tophatTemplate.setBaseCommand("tophat");
        // The single-end form passes the option string, an output directory named after the
        // library, the index prefix and one read file. The paired form differs only by appending
        // the mate file last.
        tophatTemplate.get1Template().addArgs(getOptionParamatersStrAs$()).addArgs("-o \"${outputFolder}/${outputFileName}\"").addArgs("${_refIndex}").addArgs("${_inputFile1}");
        tophatTemplate.get2Template().addArgs(getOptionParamatersStrAs$()).addArgs("-o \"${outputFolder}/${outputFileName}\"").addArgs("${_refIndex}").addArgs("${_inputFile1}").addArgs("${_inputFile2}");

        BashProcessBlock tophatProcess = new BashProcessBlock(tophatTemplate);
        // ${_inputFile1} and ${_inputFile2} in the templates refer to the current entry of this
        // list, and its index $_i is the same one the naming loop used.
        tophatProcess.setInputVariable((FileListVariable) getVariable(INPUT_FASTQ_FILE));
        tophatProcess.setParallel(true);

        // outputFileName is set again from the name recorded under $_i. With setParallel(true),
        // each tophat run and its moves then use the name stored for their own index rather than
        // whatever value the naming loop left in the variable last.
        tophatProcess.addBefore("outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"\n");

        // tophat writes accepted_hits.bam inside its per-library directory. Moving it to
        // ${outputFolder}/<name>.bam puts the file at exactly the path already recorded in
        // OUTPUT_ACCEPTED_HITS.
        tophatProcess.addAfter(new MV().setWithWarning(true).setSource("${outputFolder}/${outputFileName}/accepted_hits.bam").setDestination("${outputFolder}/${outputFileName}.bam"));
        // The summary moves to align_summary/<name>_align_summary.txt, the exact path
        // getExtractorCommand reads the rate from. If either side is renamed, extraction finds no
        // file and records 0.
        tophatProcess.addAfter(new MV().setWithWarning(true).setSource("${outputFolder}/${outputFileName}/align_summary.txt").setDestination("${outputFolder}/align_summary/${outputFileName}_align_summary.txt"));
        tophatProcess.generate(cmdBuilder);

        // index
        FilesVariable outBamFiles = (FilesVariable) getVariable(OUTPUT_ACCEPTED_HITS);

        // Indexes every BAM listed in OUTPUT_ACCEPTED_HITS with samtools index; this block is
        // appended after all the tophat runs and their moves.
        CMLTemplate samtools = new CMLTemplate();
        samtools.setBaseCommand("samtools");
        samtools.setSubCommand("index");
        samtools.addArgs(outBamFiles);

        BashProcessBlock samtoolsProcess = new BashProcessBlock(samtools);
        samtoolsProcess.checkInputExist(true);
        samtoolsProcess.setInputVariable(outBamFiles);
        samtoolsProcess.generate(cmdBuilder);

        // Rate extraction is appended last, after the moves have put each summary in place; it
        // adds nothing when no extractor filter is registered.
        cmdBuilder.append(getExtractorCommand());

    }

    /**
     * Builds the bash loop that reads each library's overall alignment rate from its TopHat
     * summary and stores it under the same index in the extractor's store variable. Returns an
     * empty string when jobDesc has no MAPPING_Extractor_OAR extractor, so no script is emitted in
     * that case.
     */
    protected String getExtractorCommand() {
        DescFilters.JobDescriptorFilterExtractor filterExtractor;
        if ((filterExtractor = jobDesc.getFilterExtractor(PreprocessingFilters.MAPPING_Extractor_OAR)) == null) {
            return "";
        }

        String cmdCheck = "";
        // Both variables come from the extractor descriptor. The loop runs over whatever files
        // variable the extractor names and uses $_i to reach the library name recorded for that
        // index.
        JobVariable storeVariable = getVariable(filterExtractor.getStoreVariable().getKey());
        FilesVariable inputVariable = (FilesVariable) getVariable(filterExtractor.getInputVariable().getKey());
        cmdCheck += BashHelper.Batcher_noLog(inputVariable,
                st("outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"") //
                        + st(BashHelper.assign("align_summary_filename", "${outputFolder}/align_summary/${outputFileName}_align_summary.txt")) //
                        + BashHelper.If("-f \"${align_summary_filename}\"").Then(
                                "allRes=$(cat  " + "\"${align_summary_filename}\" )\n" //
                                        + "allRes=${allRes//%/%%}\n" //
                                        + "printf \"A summary of the alignment counts:\\n\"\nprintf \"$allRes\\n\\n\"\n" //
                                        + "alignRes=$(grep  \"overall read\" \"${align_summary_filename}\")\nIFS=\"%\" read -r -a fres <<< \"$alignRes\"\n" //
                                        + "aRate=${fres[0]}\n"
                                        + "[ -n \"${aRate}\" ] || aRate=\"0\"\n"//
                        ).Else(
                                Tracking.trackLogWarning("Missing alignment summary File for ${outputBamFileName}")
                                + "aRate=\"0\"\n" //
                        ) //
                        + st(BashHelper.assign(storeVariable, "$_i", $("aRate"))),
                false
        );
        return cmdCheck;
    }

    /**
     * Builds the threshold check for the MAPPING_QC_OAR filter, returning an empty string when no
     * such filter is registered. For each BAM index it compares the stored rate with the
     * threshold, logs a pass or fail record and, on a fail, sets the shared _g_filter_status
     * variable.
     */
    protected String getFilterCheckCommand() {

        DescFilters.JobDescriptorThresholdFilter thresholdFilter;
        if ((thresholdFilter = (DescFilters.JobDescriptorThresholdFilter) jobDesc.getThresholdFilter(PreprocessingFilters.MAPPING_QC_OAR)) == null) {
            return "";
        }

        // A failing library sets the status to Fail when the job has a parent and only to Warning
        // when it has none. The logged check record itself always uses the Fail level.
        String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
        if (getParent() == null) {
            checkLevel = Tracking.TrackCheckLevels.Warning.toString();
        }
        String filterName = thresholdFilter.getName();
        String statusVar = "_g_filter_status";

        String cmdCheck = "";
        // The threshold comes from the filter's threshold variable and the rates from its target
        // variable. The comparison only sees real values when that target is the variable
        // getExtractorCommand stored into.
        JobVariable thresholdVariable = getVariable(thresholdFilter.getThresholdVariable().getKey());
        JobVariable storeVariable = getVariable(thresholdFilter.getTargetVariable().getKey());
        // Looping over OUTPUT_ACCEPTED_HITS uses the $_i indices under which the naming loop
        // recorded the BAM paths, so rate i is checked for BAM i.
        FilesVariable inputVariable = (FilesVariable) getVariable(OUTPUT_ACCEPTED_HITS);

        String omr_bashVar = "dARate";

        cmdCheck += st(BashHelper.assign(omr_bashVar, thresholdVariable));
        // An empty threshold falls back to 80, the same default the OPTION_RM_FILTER option
        // declares.
        cmdCheck += st("[ -n " + qt($(omr_bashVar)) + " ] || " + BashHelper.assign(omr_bashVar, "80"));

        // bc -l prints 1 when aRate >= dARate and 0 otherwise, and the 0 case is the failure. With
        // aRate 72.5 and dARate 80, bc prints 0, so a Fail record naming ${_inputFile} is logged
        // and the status variable takes checkLevel. With aRate 85.3, a Pass record is logged and
        // the status variable is left as it was.
        cmdCheck += BashHelper.Batcher_noLog(inputVariable,
                st(BashHelper.assign("aRate", storeVariable.$("$_i")))
                        + "com=$(echo $aRate\">=\"$dARate | bc -l)\n"
                        + BashHelper.IF("[ \"${com}\" -eq 0 ]", Tracking.trackLogCheck("${_inputFile}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Fail, "Overall Alignment rate ${aRate} is less than definded threshold $dARate")
                                + BashHelper.assign(statusVar, checkLevel),
                                Tracking.trackLogCheck("${_inputFile}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Pass, "Overall Alignment rate ${aRate} is Ok")
                        ),
                false
        );
        return cmdCheck;
    }

    /**
     * Performs extraction and checking in one loop over the FASTQ list. Each iteration reads the
     * summary, stores the rate and compares it with the threshold, and the tracking records name
     * the read files rather than the BAM.
     */
    protected String getFilterCheckCommand_old() {
        DescFilters.JobDescriptorThresholdFilter thresholdFilter;
        if ((thresholdFilter = (DescFilters.JobDescriptorThresholdFilter) jobDesc.getThresholdFilter(PreprocessingFilters.MAPPING_QC_OAR)) == null) {
            return "";
        }

        // Same level choice as in getFilterCheckCommand: Fail with a parent job, Warning without
        // one.
        String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
        if (getParent() == null) {
            checkLevel = Tracking.TrackCheckLevels.Warning.toString();
        }
        String filterName = thresholdFilter.getName();
        String statusVar = "_g_filter_status";

        String cmdCheck = "";
        JobVariable thresholdVariable = getVariable(thresholdFilter.getThresholdVariable().getKey());
        JobVariable storeVariable = getVariable(thresholdFilter.getTargetVariable().getKey());
        String omr_bashVar = "dARate";

        cmdCheck += st(BashHelper.assign(omr_bashVar, thresholdVariable));
        // The threshold defaults to 80 when empty, as in getFilterCheckCommand.
        cmdCheck += st("[ -n " + qt($(omr_bashVar)) + " ] || " + BashHelper.assign(omr_bashVar, "80"));

        // fileNames starts as the first read file and, in the paired branch, gains the mate after
        // a comma, so a paired library is logged as a.fq,b.fq. The shared part derives the summary
        // path, extracts and stores the rate as getExtractorCommand does, and runs the bc
        // comparison as getFilterCheckCommand does. It reads outputFolder, which only the main
        // script sets.
        cmdCheck += BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                st("outputFileName=\"" + getVariable(OUTPUT_LIBRARY_NAMES).$("$_i") + "\"") //
                        + st("outputBamFileName=\"" + getVariable(OUTPUT_ACCEPTED_HITS).$("$_i") + "\"") //
                        + st("fileNames=\"${_inputFile1}\""),
                "",
                st("fileNames=\"${fileNames},${_inputFile2}\""),
                st(BashHelper.assign("align_summary_filename", "${outputFolder}/align_summary/${outputFileName}_align_summary.txt")) //
                        + BashHelper.If("-f \"${align_summary_filename}\"").Then(
                                "allRes=$(cat  " + "\"${align_summary_filename}\" )\n" //
                                        + "allRes=${allRes//%/%%}\n" //
                                        + "printf \"A summary of the alignment counts:\\n\"\nprintf \"$allRes\\n\\n\"\n" //
                                        + "alignRes=$(grep  \"overall read\" \"${align_summary_filename}\")\n" //
                                        + "IFS=\"%\" read -r -a fres <<< \"$alignRes\"\n" //
                                        + "aRate=${fres[0]}\n"//
                                        + "[ -n \"${aRate}\" ] || aRate=\"0\"\n"//
                        ).Else(
                                Tracking.trackLogWarning("Missing alignment summary File for ${outputBamFileName}")
                                + "aRate=\"0\"\n" //
                        ) //
                        + st(BashHelper.assign(storeVariable, "$_i", $("aRate")))
                        + "com=$(echo $aRate\">=\"$dARate | bc -l)\n"
                        + BashHelper.IF("[ \"${com}\" -eq 0 ]", Tracking.trackLogCheck("${fileNames}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Fail, "Overall Alignment rate ${aRate} is less than definded threshold $dARate")
                                + BashHelper.assign(statusVar, checkLevel),
                                Tracking.trackLogCheck("${fileNames}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Pass, "Overall Alignment rate ${aRate} is Ok")
                        )
        );
        return cmdCheck;
    }

    /**
     * No steps are added after the main script; BAM indexing and rate extraction are already
     * emitted at the end of generateCommand.
     */
    protected void generateCommandWrapUp(StringBuilder cmdBuilder
    ) {

    }

    /**
     * Registers the reference index inputs, the FASTQ list and the paired-end settings. Both the
     * existing index file and the FASTA file are marked required, and createRules enables only one
     * of them, depending on INPUT_INDEX_CHOICE.
     */
    protected void createInputs() {

        VariableDescriptor varIndexChioce = VariableDescriptor.createDescriptorFor(INPUT_INDEX_CHOICE, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        varIndexChioce.isRequired = true;
        varIndexChioce.setVariableName("Create new index");
        varIndexChioce.setHelpMsg("Use an existing index or create new one from a Fasta File");
        // The default false means an existing index is used unless the user asks to build a new
        // one.
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);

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
        // The prefix becomes part of the output path ${_baseDir}/<prefix> in generateCommand; an
        // empty value falls back to the FASTA basename.
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix.setHelpMsg("A prefix name for the output index file. Defualt same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input File");
        // Only FASTQ is accepted here. This list is the loop source for the naming loop, the
        // tophat block and getFilterCheckCommand_old, so its indices define the library order.
        varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);
        varReadInputFile.setHelpMsg("Input Fastq files to map.");
        varReadInputFile.setIsTracked(true);
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor varMeanInnerDistance = VariableDescriptor.createDescriptorFor(INPUT_MEAN_INNER_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Input);
        varMeanInnerDistance.setVariableName("Mean Inner Distance between Mate Pairs");
        varMeanInnerDistance.setHelpMsg("This is the expected (mean) inner distance between mate pairs."
                + "For, example, for paired end runs with fragments selected at 300bp, where each end is 50bp, you should set the mean value to be 200. "
                + "The default is 50bp.");
        // Worked from the help text: 300bp fragments with 50bp ends give 300 - 2 x 50 = 200 as the
        // --mate-inner-dist value.
        varMeanInnerDistance.setCommandParamater("--mate-inner-dist");
        jobDesc.addVariable(varMeanInnerDistance);

        VariableDescriptor varStdInnerDistance = VariableDescriptor.createDescriptorFor(INPUT_STD_INNER_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Input);
        varStdInnerDistance.setVariableName("Std. Dev for Distance between Mate Pairs");
        varStdInnerDistance.setHelpMsg("The standard deviation for the distribution on inner distances between mate pairs.");
        varStdInnerDistance.setCommandParamater("--mate-std-dev");
        jobDesc.addVariable(varStdInnerDistance);

        VariableDescriptor varReportDiscordantPair = VariableDescriptor.createDescriptorFor(INPUT_REPORT_DISCORDANT_PAIR, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        varReportDiscordantPair.setVariableName("Report only concordant mappings.");
        // The checked state maps to the --no-discordant switch, so ticking it limits output to
        // concordant pairs, as the label says.
        varReportDiscordantPair.setCommandParamater("--no-discordant");
        jobDesc.addVariable(varReportDiscordantPair);

        // Hidden selection whose value is set from the FASTQ list's paired flag rather than by the
        // user. Index 0, Single-end, is the default, and the exact strings Single-end and
        // Paired-end are what notifyVarValueChanged writes and the rules compare against.
        SelectionListVariableDescriptor varShortReadsType = VariableDescriptor.SelectionList(INPUT_READS_TYPE, VariableDescriptor.VariableRole.Input);
        varShortReadsType.isRequired = true;
        varShortReadsType.addOptionValue("Single-end");
        varShortReadsType.addOptionValue("Paired-end");
        varShortReadsType.setVariableName("Reads Input Type");
        varShortReadsType.setDefaultIndexValue(0);
        varShortReadsType.setGUIVisible(false);
        jobDesc.addVariable(varShortReadsType);

    }

    /**
     * Registers the hidden library-name list, the temp folders, the BAM output list and the index
     * prefix. It then attaches the alignment-rate filter and declares the three command line tools
     * the script runs.
     */
    protected void createOutputs() {

        // Internal and hidden. An empty entry is filled by the naming loop in generateCommand, and
        // every later section reads the entries back by index.
        VariableDescriptor outputVarLibraryName = VariableDescriptor.createDescriptorFor(OUTPUT_LIBRARY_NAMES, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Internal);
        outputVarLibraryName.setVariableName("Library Names");
        outputVarLibraryName.setHelpMsg("Library Names");
        outputVarLibraryName.setGUIVisible(false);
        jobDesc.addVariable(outputVarLibraryName);

        FoldersVariableDescriptor outputVarTempFolders = (FoldersVariableDescriptor) VariableDescriptor.createDescriptorFor(INTERNAL_TMP_FOLDERS, VariableDescriptor.VariableType.Folders, VariableDescriptor.VariableRole.Internal);
        outputVarTempFolders.setVariableName("TempFolder");
        outputVarTempFolders.setHelpMsg("TempFolder");
        outputVarTempFolders.setGUIVisible(false);
        jobDesc.addVariable(outputVarTempFolders);

        VariableDescriptor outputVarAcceptedHits = VariableDescriptor.createDescriptorFor(OUTPUT_ACCEPTED_HITS, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        outputVarAcceptedHits.isRequired = true;
        outputVarAcceptedHits.setVariableName("accepted_hits.bam");
        outputVarAcceptedHits.setHelpMsg("A list of read alignments in BAM format.");
        jobDesc.addVariable(outputVarAcceptedHits);

        // Internal string whose bash variable holds the index prefix chosen in the first block of
        // generateCommand and read as _refIndex afterwards.
        VariableDescriptor outputRefIndex = VariableDescriptor.createDescriptorFor(OUTPUT_REF_INDEX, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Internal);
        outputRefIndex.setVariableName("REF Index");
        outputRefIndex.setHelpMsg("Ref Index");
        jobDesc.addVariable(outputRefIndex);

        // Attaches the overall alignment rate filter to the BAM output, looking up by id the
        // descriptor that createOptions registers under OPTION_RM_FILTER.
        validationJobDesc = PreprocessingFilters.addPrepresoccesingRMFilter(jobDesc, outputVarAcceptedHits, jobDesc.getVariableDescById(MappingTophatJob.OPTION_RM_FILTER));

        // Each tool entry links an executable to its main input and generated output:
        // bowtie2-build from the FASTA to the index prefix, and tophat from the FASTQ list to the
        // BAM list. samtools index is declared below over the BAM list with no generated output.
        jobDesc.addCLITool(new JobDescriptor.CLIToolInfo()
                .setId("bowtie2-build")
                .setName("bowtie2-build")
                .setBaseCLI("bowtie2-build")
                .setMainInputVariable(INPUT_INDEX_FASTA_FILE)
                .setGeneratedOutputVariable(OUTPUT_REF_INDEX));

        jobDesc.addCLITool(new JobDescriptor.CLIToolInfo()
                .setId("Tophat")
                .setName("Tophat")
                .setBaseCLI("tophat")
                .setMainInputVariable(INPUT_FASTQ_FILE)
                .setGeneratedOutputVariable(OUTPUT_ACCEPTED_HITS),
                true
        );

        // samtools
        jobDesc.addCLITool(new JobDescriptor.CLIToolInfo()
                .setId("samtools-index")
                .setName("samtools index")
                .setBaseCLI("samtools")
                .setBaseCLISubtool("index")
                .setMainInputVariable(OUTPUT_ACCEPTED_HITS)
        );
    }

    /**
     * Registers the tophat options in two groups. Most descriptors carry a tophat switch through
     * setCommandParamater. The transcriptome build options and OPTION_RM_FILTER carry none here
     * and are consumed by generateCommand, createRules or the filter instead.
     */
    protected void createOptions() {

        VariableDescriptor varOptions;

        //transcriptome
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Genome Reference annotations GTF/GFF3");
        varOptions.setHelpMsg("Supply TopHat with a set of gene model annotations "
                + "and/or known transcripts, as a GTF 2.2 or GFF3 formatted file. "
                + "If this option is provided, TopHat will first extract the "
                + "transcript sequences and use Bowtie to align reads to this "
                + "virtual transcriptome first. Only the reads that do not fully "
                + "map to the transcriptome will then be mapped on the genome."
                + " The reads that did map on the transcriptome will be converted"
                + " to genomic mappings (spliced as needed) and merged with the"
                + " novel mappings and junctions in the final tophat output.");
        varOptions.setDefaultValue("");
        // The -G switch is also how generateCommand and createRules find this descriptor, since it
        // has no fixed key; changing the switch affects both lookups.
        varOptions.setCommandParamater("-G");
        varOptions.setCommandParamaterAlt("--GTF");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        //build new transcriptome
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_BUILD_NEW_TRANS, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Build New Transcriptome");
        varOptions.setHelpMsg("To build new Transcriptome provide reference Fasta File and Path to build the Transcriptome.");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_NEW_TRANS_SAME_REF, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Same as Input reference index Options");
        varOptions.setHelpMsg("Use refenernece index or fasta file provided in the input section.");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        varOptions.setDefaultValue("false");
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_REF_NEW_TRANS, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.isRequired = true;
        varOptions.setVariableName("Transcriptome Reference Fasta file");
        varOptions.setHelpMsg("Reference Fasta file to build a new Transcriptome.");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        // Required together with the reference FASTA. generateCommand builds the new index and
        // points --transcriptome-index at <folder>/<prefix> inside this folder.
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_FODLER_NEW_TRANS, VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Option);
        varOptions.isRequired = true;
        varOptions.setVariableName("Output Folder for the Transcriptome");
        varOptions.setHelpMsg("Folder to build the new Transcriptome.");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_PREFIX_NEW_TRANS, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Prefix for the Transcriptome");
        varOptions.setHelpMsg("Default same as the reference annotations  gtf or gff file used to build the Transcriptome");
        // When empty, the build block uses the -G annotation file's basename as the transcript
        // prefix.
        varOptions.setIsFileName(true);
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        // add transicptome existing index
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_TRANS_INDEX, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Transcriptome index path");
        varOptions.setShortHelpMsg("Drag any of the transcriptome file  prefix.fa, prefix.gff or prefix.*.bowtie index files ");
        varOptions.setHelpMsg("Path for Transcriptome index that contains transcriptome data. Drag any of the transcriptome file  prefix.fa, prefix.gff or prefix.*.bowtie index files ");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--transcriptome-index");
        // The equals separator makes the switch read --transcriptome-index=<prefix>, which matches
        // the prefix form notifyVarValueChanging returns for this key.
        varOptions.setCommandParamaterSep("=");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Only align the reads to the transcriptome and report only those mappings as genomic mappings");
        varOptions.setHelpMsg("Used with when Reference transcriptome is provided -G/--transcriptome-index options");
        varOptions.setDefaultValue("");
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
        varOptions.setCommandParamater("-M");
        varOptions.setCommandParamaterAlt("--prefilter-multihits");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Raw junctions file");
        varOptions.setHelpMsg("Supply TopHat with a list of raw junctions. Junctions are specified one per line, in a tab-delimited format. Records look like:\n"
                + "<chrom> <left> <right> <+/->\n"
                + "left and right are zero-based coordinates, and specify the last character of the left sequenced to be spliced to the first character of the right sequence, inclusive. That is, the last and the first positions of the flanking exons.\n"
                + "You can convert junctions.bed (one of the TopHat outputs) to this format using \"bed to juncs\" tool from preprocessing menu");
        varOptions.setCommandParamater("-j");
        varOptions.setCommandParamaterAlt("--raw-juncs");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Only look for reads across junctions indicated in the supplied GFF or junctions file.");
        varOptions.setHelpMsg("Only look for reads across junctions indicated in the supplied GFF or junctions file. Ignored if no Raw junctions(-j) and enome Reference annotations(-G) provided.");
        varOptions.setCommandParamater("--no-novel-juncs");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("--no-gtf-juncs");
        varOptions.setHelpMsg("--no-gtf-juncs.");
        varOptions.setCommandParamater("--no-gtf-juncs");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Supply TopHat with a list of insertions with respect to the reference");
        varOptions.setHelpMsg("Supply TopHat with a list of insertions with respect to the reference. "
                + " Indels are specified one per line, in a tab-delimited format, identical to that of "
                + "junctions. Records are formatted as follows:\n"
                + "<chrom> <left> <dummy> <inserted sequence>\nleft is zero-based coordinate and "
                + "dummy can be set to the same value as left. For instance:\n"
                + "\nchr1 17491 17491 CA\n"
                + "means that the two base pairs \"CA\" are inserted between 17490 and 17491 of the reference genome.");
        varOptions.setCommandParamater("--insertions");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Supply TopHat with a list of deletions with respect to the reference");
        varOptions.setHelpMsg("Supply TopHat with a list of deletions with respect to the reference. "
                + " Indels are specified one per line, in a tab-delimited format, identical to that of "
                + "junctions. Records are formatted as follows:\n"
                + "<chrom> <left> <right>\nleft and right are zero-based coordinates, and specify the last "
                + "character of the left sequenced to be spliced to the first character of the right sequence, "
                + "inclusive. For example:\nchr1 20564 20567\nmeans that two base pairs located at 20565 and 20566"
                + " are deleted in the sequenced genome.");
        varOptions.setCommandParamater("--deletions");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Only look for reads across indels in the supplied indel file, or disable indel detection when no file has been provided.");
        varOptions.setHelpMsg("Only look for reads across indels in the supplied indel file, or disable indel detection when no file has been provided.");
        varOptions.setCommandParamater("--no-novel-indels");
        varOptions.setVariableGroup(GROUP_TRANSCRIPTOME);
        jobDesc.addVariable(varOptions);

        //general mapping options
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_FINAL_READ_MISMATCHES, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max Read mismatches");
        varOptions.setHelpMsg(" Final read alignments having more than these many mismatches are discarded. The default is 2.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--read-mismatches");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max read gap length");
        varOptions.setHelpMsg(" Final read alignments having more than these many total length of gaps are discarded. The default is 2. ");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--read-gap-length");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAX_EDIT_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max edit distance");
        varOptions.setHelpMsg("Final read alignments having more than these many edit distance are discarded. The default is 2.");
        varOptions.setCommandParamater("--read-edit-dist");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAX_REALIGN_EDIT_DISTANCE, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max realign edit distance");
        varOptions.setHelpMsg("Some of the reads spanning multiple exons may be mapped incorrectly as a contiguous alignment to the genome even though the correct alignment should be a spliced one - this can happen in the presence of processed pseudogenes that are rarely (if at all) transcribed or expressed. This option can direct TopHat to re-align reads for which the edit distance of an alignment obtained in a previous mapping step is above or equal to this option value. If you set this option to 0, TopHat will map every read in all the mapping steps (transcriptome if you provided gene annotations, genome, and finally splice variants detected by TopHat), reporting the best possible alignment found in any of these mapping steps. This may greatly increase the mapping accuracy at the expense of an increase in running time. The default value for this option is set such that TopHat will not try to realign reads already mapped in earlier steps.");
        varOptions.setCommandParamater("--read-realign-edit-dist");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MIN_ANCHOR_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Min Anchor length (at least 3)");
        varOptions.setHelpMsg("TopHat will report junctions spanned by reads with at least this many bases on each side "
                + "of the junction. Note that individual spliced alignments may span a junction with fewer than"
                + " this many bases on one side. However, every junction involved in spliced alignments is supported by "
                + "at least one read with this many bases on each side. This must be at least 3 and the default is 8.");
        varOptions.setCommandParamater("--min-anchor-length");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_SPLICE_MISMATCHES, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Max Splice Mismatches");
        varOptions.setHelpMsg("The maximum number of mismatches that may appear in the \"anchor\" region of a spliced alignment. The default is 0.");
        varOptions.setCommandParamater("--splice-mismatches");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Min intron length");
        varOptions.setHelpMsg(" The minimum intron length. TopHat will ignore donor/acceptor pairs closer than this many bases apart. The default is 70. ");
        varOptions.setCommandParamater("--min-intron-length");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAXIMUM_INTRON_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum intron length");
        varOptions.setHelpMsg("The maximum intron length. When searching for junctions ab initio, TopHat will ignore donor/acceptor pairs farther than this many bases apart, except when such a pair is supported by a split segment alignment of a long read. The default is 500000.");
        varOptions.setCommandParamater("--max-intron-length");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        VariableDescriptor varOptions_OPTION_MAX_INSERTION_LENGTH;
        varOptions_OPTION_MAX_INSERTION_LENGTH = VariableDescriptor.createDescriptorFor(OPTION_MAX_INSERTION_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions_OPTION_MAX_INSERTION_LENGTH.setVariableName("Max insertion length");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setHelpMsg("The maximum insertion length. The default is 3.");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setCommandParamater("--max-insertion-length");
        varOptions_OPTION_MAX_INSERTION_LENGTH.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions_OPTION_MAX_INSERTION_LENGTH);
        VariableDescriptor varOptions_OPTION_MAX_DELETION_LENGTH;
        varOptions_OPTION_MAX_DELETION_LENGTH = VariableDescriptor.createDescriptorFor(OPTION_MAX_DELETION_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions_OPTION_MAX_DELETION_LENGTH.setVariableName("Max deletion length");
        varOptions_OPTION_MAX_DELETION_LENGTH.setHelpMsg("The maximum deletion length. The default is 3.");
        varOptions_OPTION_MAX_DELETION_LENGTH.setCommandParamater("--max-deletion-length");
        varOptions_OPTION_MAX_DELETION_LENGTH.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions_OPTION_MAX_DELETION_LENGTH);
        SelectionListVariableDescriptor varOptionsSelectionList;
        varOptionsSelectionList = VariableDescriptor.SelectionList(OPTION_LIBRARY_TYPE, VariableDescriptor.VariableRole.Option);
        varOptionsSelectionList.setVariableName("Library Type");
        // Each value is passed as the --library-type argument; the three choices are the
        // strandedness modes described in their help texts.
        varOptionsSelectionList.addOptionValue("fr-unstranded", "fr-unstranded", "Reads from the left-most end of the fragment (in transcript coordinates) map to the transcript strand, and the right-most end maps to the opposite strand. Examples:- Standard Illumina");
        varOptionsSelectionList.addOptionValue("fr-firststrand", "fr-firststrand", "Same as fr-unstranded except it enforces the rule that the right-most end of the fragment (in transcript coordinates) is the first sequenced (or only sequenced for single-end reads). Equivalently, it is assumed that only the strand generated during first strand synthesis is sequenced. Examples:- dUTP, NSR, NNSR");
        varOptionsSelectionList.addOptionValue("fr-secondstrand", "fr-secondstrand", "Same as fr-unstranded except it enforces the rule that the left-most end of the fragment (in transcript coordinates) is the first sequenced (or only sequenced for single-end reads). Equivalently, it is assumed that only the strand generated during second strand synthesis is sequenced. Examples:- Directional Illumina (Ligation), Standard SOLiD");
        varOptionsSelectionList.setHelpMsg("The default is unstranded (fr-unstranded). If either fr-firststrand or fr-secondstrand is specified, every read alignment will have an XS attribute tag. Consider supplying library type options to select the correct RNA-seq protocol.");
        varOptionsSelectionList.setCommandParamater("--library-type");
        varOptionsSelectionList.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptionsSelectionList);
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_USE_BOWTIE_N_MODE, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Use bowtie -n mode");
        varOptions.setHelpMsg("TopHat uses \"-v\" in Bowtie for initial read mapping (the default),"
                + " but with this option, \"-n\" is used instead. Read segments are always mapped "
                + "using \"-v\" option.");
        // Checked options in this section default to false, so their switches stay off unless
        // ticked.
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--bowtie-n");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Use bowtie1");
        varOptions.setHelpMsg("Uses Bowtie1 instead of Bowtie2. If you use colorspace reads, you need to"
                + " use this option as Bowtie2 does not support colorspace reads.");
        varOptions.setDefaultValue("false");
        varOptions.setCommandParamater("--bowtie1");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);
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

        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAXIMUM_NUMBER_OF_ALIGNMENTS, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum number of alignments to be allowed");
        varOptions.setHelpMsg("Instructs TopHat to allow up to this many alignments to the reference for a given read, and choose the alignments based on their alignment scores if there are more than this number. The default is 20 for read mapping. Unless you use --report-secondary-alignments, TopHat will report the alignments with the best alignment score. If there are more alignments with the same score than this number, TopHat will randomly report only this many alignments. In case of using --report-secondary-alignments, TopHat will try to report alignments up to this option value, and TopHat may randomly output some of the alignments with the same score to meet this number.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--max-multihits");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Report secondary alignments");
        varOptions.setHelpMsg("By default TopHat reports best or primary alignments based on alignment scores (AS). Use this option if you want to output additional or secondary alignments  (up to 20 alignments will be reported this way, this limit can be changed by using the -g/--max-multihits option above).");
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
        varOptions.setHelpMsg("The minimum intron length that may be found during split-segment search. The default is 50.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--min-segment-intron");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor(OPTION_MAX_SEGMENT_INTRON, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Maximum intron length that may be found during split-segment");
        varOptions.setHelpMsg("The maximum intron length that may be found during split-segment search. The default is 500000.");
        varOptions.setDefaultValue("");
        varOptions.setCommandParamater("--max-segment-intron");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor(OPTION_SEGMENT_MISMATCHES, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Number of mismatches allowed in each segment alignment");
        varOptions.setHelpMsg("Read segments are mapped independently, allowing up to this many mismatches in each segment alignment. The default is 2.");
        varOptions.setCommandParamater("--segment-mismatches");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        varOptions = VariableDescriptor.createDescriptorFor(OPTION_SEGMENT_LENGTH, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Minimum length of read segments");
        varOptions.setHelpMsg("Each read is cut up into segments, each at least this long. These segments are mapped independently. The default is 25.");
        varOptions.setCommandParamater("--segment-length");
        varOptions.setVariableGroup(GROUP_GENERAL);
        jobDesc.addVariable(varOptions);

        // Double threshold with default 80 and no command switch, so it is not passed to tophat as
        // an argument. The bash check in getFilterCheckCommand also uses 80 when its threshold is
        // empty.
        varOptions = VariableDescriptor.createDescriptorFor(OPTION_RM_FILTER, VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Overall alignment rate");
        varOptions.setHelpMsg("Min overall alignment rate to consider the mapping succesfull. Has no effect of the bahavoiur of The mapper. Only used for pipeline managment and tracking. Default 80");
        varOptions.setDefaultValue("80");
        jobDesc.addVariable(varOptions);

    }

    /**
     * Declares enable and requirement dependencies between variables. Each VariablesRule takes a
     * source variable, a target, a condition, an action and a value; the objects are constructed
     * here without being stored.
     */
    protected void createRules() {
        // INPUT_INDEX_CHOICE false enables the existing index file, and true enables the FASTA
        // file and prefix, so only one index source is active at a time.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);

        // Seeds the read type from the paired flag once, before the rules that depend on it are
        // built. Later changes go through notifyVarValueChanged.
        if (((FileListVariable) getVariable(INPUT_FASTQ_FILE)).getIsPairedFiles()) { // paired end
            getVariable(INPUT_READS_TYPE).setValue("Paired-end");
        }

        // The mate distance options and the concordant-only switch are enabled only while the read
        // type equals Paired-end.
        new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_MEAN_INNER_DISTANCE), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end");
        new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_STD_INNER_DISTANCE), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end");
        new VariablesRule(getVariable(INPUT_READS_TYPE), getVariable(INPUT_REPORT_DISCORDANT_PAIR), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "Paired-end");

        // Building a transcriptome enables its same-reference flag, prefix and folder, and
        // disables the existing transcriptome index. The separate reference FASTA is enabled only
        // while the same-reference flag is false.
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_NEW_TRANS_SAME_REF), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_NEW_TRANS_SAME_REF), getVariable(OPTION_REF_NEW_TRANS), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_PREFIX_NEW_TRANS), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_FODLER_NEW_TRANS), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariable(OPTION_TRANS_INDEX), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        // With a transcriptome build, the -G annotation file becomes required: the build block
        // passes it to tophat -G and derives the default transcript prefix from its basename.
        new VariablesRule(getVariable(OPTION_BUILD_NEW_TRANS), getVariableByCMDSwitch("-G"), VariablesRule.Condition.True, VariablesRule.Action.SetToRequired, true);

    }

}
