/*
 * Declares the STAR mapping task and generates its bash. The script first settles
 * _outputIndexFile, either by running genomeGenerate into a new genome directory next to the FASTA
 * or by taking the given directory, which notifyVarValueChanging reduces from any genome file
 * inside it. It then fixes the output type from BAM_OUT. Next, a naming pass fills the per-library
 * output paths and names. Last, STAR runs per library in parallel, and STAR's fixed output file is
 * moved to the recorded path. Each later step reads shell variables and lists that an earlier step
 * set, so their order matters.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;

import java.util.Set;

/**
 * Maps RNA-seq reads with STAR, optionally generating the genome index first, and writes a
 * coordinate-sorted, indexed BAM (or a SAM) per library.
 */
public class MappingSTARJob extends WorkflowJob {

    /**
     * The id given to the JobDescriptor below.
     */
    public static final String JOB_ID = "STAR";
    public static final String JOB_NAME = "STAR";

    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    /**
     * The id is INDEX_FASTA_FILE, without the INPUT_ prefix that the constant's name carries; the
     * bwa job uses INPUT_INDEX_FASTA_FILE.
     */
    public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    /** The STAR genome directory. */
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
    public static final String OPTION_BAM_OUT = "BAM_OUT";
    public static final String OPTION_GTF_FILE = "OPTION_GTF_FILE";
    public static final String OUTPUT_BAM_FILES = "OUTPUT_FILES";
    public static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";

    /** Files that STAR --runMode genomeGenerate writes in the genome directory. */
    private static final Set<String> GENOME_DIR_FILES = Set.of("SA", "SAindex", "Genome", "genomeParameters.txt",
            "chrName.txt", "chrLength.txt", "chrStart.txt", "chrNameLength.txt");

    public MappingSTARJob() {
        jobName = JOB_NAME;
        jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc("STAR (Spliced Transcripts Alignment to a Reference) aligns RNA-seq reads to a reference genome, detecting spliced alignments.");
        jobDesc.addPublication(new Publication().setAuthors("Dobin A., Davis C.A., Schlesinger F., Drenkow J., Zaleski C., Jha S., Batut P., Chaisson M., Gingeras T.R.")
                .setTitle("STAR: ultrafast universal RNA-seq aligner")
                .setJournal("Bioinformatics").setVolume(29).setIssue(1).setYear(2013).setPages("15-21")
                .setDOI("10.1093/bioinformatics/bts635").setPubmed("23104886"));
        jobDesc.addLink(new JobLink().setTitle("STAR").setUrl("https://github.com/alexdobin/STAR/blob/master/doc/STARmanual.pdf")
                .setType(JobLink.LinkType.Manual));

        VariableDescriptor varIndexChoice = VariableDescriptor.createDescriptorFor(INPUT_INDEX_CHOICE, VariableType.Checked, VariableRole.Input);
        varIndexChoice.isRequired = true;
        varIndexChoice.setVariableName("Create new index from a Fasta File");
        varIndexChoice.setHelpMsg("Generate a new genome index from a Fasta File or use an existing one.");
        // Defaults to false, so the given genome directory is used unless the box is checked.
        varIndexChoice.setDefaultValue("false");
        jobDesc.addVariable(varIndexChoice);

        // Holds a directory even though its type is File; notifyVarValueChanging trims any genome
        // file path down to that directory.
        VariableDescriptor varUsedIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FILE, VariableType.File, VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVariableName("Genome Directory");
        varUsedIndexFile.setShortHelpMsg("Drag an existing STAR genome directory, or a file in it such as SA or Genome");
        varUsedIndexFile.setHelpMsg("The directory written by STAR --runMode genomeGenerate.");
        jobDesc.addVariable(varUsedIndexFile);

        // Read only in the generate branch. The genome directory is created in this file's folder,
        // and the file's sequence length sets --genomeSAindexNbases.
        VariableDescriptor varFastaFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FASTA_FILE, VariableType.File, VariableRole.Input);
        varFastaFile.isRequired = true;
        varFastaFile.setVariableName("Input Ref Fasta File");
        varFastaFile.setHelpMsg("Reference Fasta file to generate a new genome index.");
        jobDesc.addVariable(varFastaFile);

        // Optional: empty means the FASTA base name. The genome directory is made in the FASTA's
        // folder.
        VariableDescriptor varIndexPrefix = VariableDescriptor.createDescriptorFor(INPUT_INDEX_PREFIX, VariableType.String, VariableRole.Input);
        varIndexPrefix.setVariableName("Prefix");
        varIndexPrefix.setIsFileName(true);
        varIndexPrefix.setHelpMsg("Name of the generated genome directory. Default same as the base name of the input Fasta File.");
        jobDesc.addVariable(varIndexPrefix);

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableType.FileList, VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input File");
        varReadInputFile.setHelpMsg("Input fastq files to map, single files or pairs.");
        varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);
        jobDesc.addVariable(varReadInputFile);

        // No switch: it chooses the --outSAMtype value in generateCommand.
        VariableDescriptor varBamOut = VariableDescriptor.createDescriptorFor(OPTION_BAM_OUT, VariableType.Checked, VariableRole.Option);
        varBamOut.setVariableName("Output sorted BAM");
        varBamOut.setHelpMsg("Write a coordinate-sorted, indexed BAM per library; otherwise a SAM.");
        // Defaults to true, so a sorted, indexed BAM is the default output.
        varBamOut.setDefaultValue("true");
        jobDesc.addVariable(varBamOut);

        // Emitted with the options of the mapping runs, and given to genomeGenerate as well when a
        // new index is generated.
        VariableDescriptor varGtf = VariableDescriptor.createDescriptorFor(OPTION_GTF_FILE, VariableType.File, VariableRole.Option);
        varGtf.setVariableName("Annotation GTF File");
        varGtf.setCommandParamater("--sjdbGTFfile");
        varGtf.setHelpMsg("Annotated transcripts in GTF format, used to insert the splice junctions into the genome index.");
        jobDesc.addVariable(varGtf);

        VariableDescriptor varOutputBams = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files, VariableRole.Output);
        varOutputBams.setVariableName("aligned Files");
        varOutputBams.setHelpMsg("A sorted and indexed BAM file (or a SAM file) per library.");
        jobDesc.addVariable(varOutputBams);

        // A hidden list filled by the naming pass and read by the mapping pass as each library's
        // name.
        VariableDescriptor varLibraryNames = VariableDescriptor.createDescriptorFor(OUTPUT_LIBRARY_NAMES, VariableType.Strings, VariableRole.Internal);
        varLibraryNames.setVariableName("Library Names");
        varLibraryNames.setGUIVisible(false);
        jobDesc.addVariable(varLibraryNames);

        jobDesc.addVariable(createJobOutputFolderVar());

        // The rules below fetch their variables with getVariable, so they follow this call.
        initJobFromDesc(jobDesc);

        // The genome directory is enabled only while the choice is false, and the FASTA and prefix
        // only while it is true.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE),
                VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE),
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX),
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
    }

    /** A file of a genome directory, such as /data/star/SA, becomes the directory /data/star. */
    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        // Only the genome directory value is rewritten; other keys and null pass through
        // unchanged.
        if (!varKey.equals(INPUT_INDEX_FILE) || value == null) {
            return value;
        }
        String path = value.trim();
        // Trailing slashes are removed, but a lone / is kept. For example, /data/star/ becomes
        // /data/star.
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // A path whose last component names a genome file is cut back to its parent. Any other
        // path, a directory included, is returned trimmed.
        if (GENOME_DIR_FILES.contains(FilenameUtils.getBasename(path, false))) {
            int slash = path.lastIndexOf('/');
            // Examples: /data/star/SA gives /data/star, /SA gives /, and a bare SA with no slash
            // gives the current directory, written as a single dot.
            return slash < 0 ? "." : (slash == 0 ? "/" : path.substring(0, slash));
        }
        return path;
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        // In the generate branch, the genome length counts the FASTA's non-header characters,
        // minus spaces and line ends. For 5,000 bases, log2 is about 12.3; halved that is 6.1, and
        // minus 1 it gives 5. A 3e9-base genome gives 14.7, which is cut to 14, and results below
        // 1 become 1. mkdir -p creates the genome directory before STAR writes into it, and STAR's
        // own logs go inside it through the prefix ending in a slash.
        String fasta = getVariable(INPUT_INDEX_FASTA_FILE).$();
        // An empty gtf leaves _gtfOption an empty array, so the quoted [@] expansion adds no
        // words. Otherwise the array adds --sjdbGTFfile followed by the file.
        String gtf = getVariable(OPTION_GTF_FILE).$();
        // Bash expressions for entry $_i of the name and output lists; they only have meaning
        // inside the per-library loops.
        String library = getVariable(OUTPUT_LIBRARY_NAMES).$("$_i");
        String outFiles = getVariable(OUTPUT_BAM_FILES).$("$_i");

        // Only genome options go to genomeGenerate: the mapping options are not valid there.
        // --genomeSAindexNbases follows the STAR manual, min(14, log2(genome length)/2 - 1): the
        // default 14 is too large for small genomes, and a too large value can make the mapping
        // crash (STAR warns even for 8 on a 5 kb genome).
        command.append(BashHelper.IF(BashConditions.Equal(getVariable(INPUT_INDEX_CHOICE), "true"),
                "_baseDir=$(dirname \"" + fasta + "\")\n"
                        + "_indexPrefix=" + BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE))
                        + BashHelper.IF(BashConditions.notEmptyStr(getVariable(INPUT_INDEX_PREFIX)),
                        "_indexPrefix=\"" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n")
                        + "_outputIndexFile=\"${_baseDir}/${_indexPrefix}\"\n"
                        + "_gtfOption=()\n"
                        + "[ -n \"" + gtf + "\" ] && _gtfOption=(--sjdbGTFfile \"" + gtf + "\")\n"
                        + "_genomeLength=$(grep -v '^>' \"" + fasta + "\" | tr -d ' \\r\\n' | wc -c)\n"
                        + "_saIndexBases=$(awk -v n=\"${_genomeLength}\" 'BEGIN { b = int(log(n) / log(2) / 2 - 1); if (b > 14) b = 14; if (b < 1) b = 1; print b }')\n"
                        + "mkdir -p \"${_outputIndexFile}\"\n"
                        + BashHelper.command_withTrack(fasta, "STAR --runMode genomeGenerate --genomeDir \"${_outputIndexFile}\" --genomeFastaFiles \"" + fasta
                        + "\" --genomeSAindexNbases ${_saIndexBases} --outFileNamePrefix \"${_outputIndexFile}/\" \"${_gtfOption[@]}\"", "STAR genomeGenerate Reference Index"),
                "_outputIndexFile=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n"));

        // Set before the naming pass and the mapping pass, because both build their paths under
        // it.
        command.append("outputFolder=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "\"\n");
        // _starOut is the file name that STAR writes after the prefix for the chosen type. With
        // BAM_OUT true, the three variables are BAM SortedByCoordinate, bam and
        // Aligned.sortedByCoord.out.bam.
        command.append(BashHelper.IF(BashConditions.Equal(getVariable(OPTION_BAM_OUT), "true"),
                "_outSAMtype=\"BAM SortedByCoordinate\"\n_ext=\"bam\"\n_starOut=\"Aligned.sortedByCoord.out.bam\"\n",
                "_outSAMtype=\"SAM\"\n_ext=\"sam\"\n_starOut=\"Aligned.out.sam\"\n"));

        // Naming pass, as for the other mappers: a preset library name wins; otherwise a single
        // file gives its base name and a pair the common part of both mates' names.
        command.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                BashHelper.IF(" -z \"" + library + "\" ",
                        "outputFileName=\"${inputFile1BaseName}\"\n", "outputFileName=\"" + library + "\"\n"),
                "",
                BashHelper.IF(" -z \"" + library + "\" ",
                        "outputFileName=$(hlp_lncName \"$inputFile1BaseName\" \"$inputFile2BaseName\")\n"
                                + "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"),
                getVariable(OUTPUT_BAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.${_ext}\"\n"
                        + getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n",
                true));

        // ${_outSAMtype} is left unquoted so that it splits into its two words. STAR writes
        // <prefix>Aligned...; the result is moved to the recorded name and a BAM is indexed.
        String star = "STAR" + getOptionParamatersStrAs$() + "--genomeDir \"${_outputIndexFile}\" \"${_readCmd[@]}\""
                + " --outFileNamePrefix \"${outputFolder}/" + library + "_\" --outSAMtype ${_outSAMtype} --readFilesIn \"${_inputFile1}\"";
        // With library L1 and folder /out, STAR's /out/L1_Aligned.sortedByCoord.out.bam is moved
        // to /out/L1.bam, the path the naming pass stored. For a SAM, the test in braces succeeds,
        // so indexing is skipped and the chain still reports success.
        String moveAndIndex = " \\\n && mv \"${outputFolder}/" + library + "_${_starOut}\" \"" + outFiles + "\""
                + " \\\n && { [ \"${_ext}\" != \"bam\" ] || samtools index \"" + outFiles + "\"; }\n";
        // The setup line fills _readCmd with --readFilesCommand zcat when the first mate ends in
        // .gz; otherwise the quoted array expansion adds nothing. Only the first mate's name is
        // checked. Paired runs pass the second mate after the first to --readFilesIn.
        command.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "_readCmd=()\n[[ \"${_inputFile1}\" == *.gz ]] && _readCmd=(--readFilesCommand zcat)\n",
                BashHelper.echo("Running STAR for : ${_inputFile1}") + star + moveAndIndex,
                BashHelper.echo("Running STAR for : ${_inputFile1},${_inputFile2}") + star + " \"${_inputFile2}\"" + moveAndIndex));
    }
}
