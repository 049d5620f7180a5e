/*
 * Declares the bwa mapping task. It defines the task's variables, decides which fields the index
 * choice enables, reduces a dropped index file to the prefix bwa expects, and generates the task's
 * bash. The generated bash first settles _outputIndexFile, either by running bwa index on the
 * FASTA or by taking the given prefix. A naming pass then fills the per-library output and name
 * lists. Finally, a parallel pass runs bwa mem and samtools for each library, building each path
 * from the name the naming pass stored, so the naming pass must stay ahead of the mapping pass.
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

/**
 * Maps FASTQ reads with bwa mem, optionally building the index first, and writes a sorted, indexed
 * BAM per library.
 */
public class MappingBwaJob extends WorkflowJob {

    /**
     * The id given to the JobDescriptor below.
     */
    public static final String JOB_ID = "bwa";
    public static final String JOB_NAME = "Bwa";

    /**
     * Its value is compared to the string true in generateCommand to choose between building and
     * reusing the index.
     */
    public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    /** Unlike the other mappers, the bwa FASTA variable id is "INPUT_INDEX_FASTA_FILE". */
    public static final String INPUT_INDEX_FASTA_FILE = "INPUT_INDEX_FASTA_FILE";
    public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    /**
     * The variable id is INPUT_FILES, the list that Main's usage fills with one entry per library.
     */
    public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
    public static final String OUTPUT_BAM_FILES = "OUTPUT_FILES";
    public static final String OUTPUT_LIBRARY_NAMES = "OUTPUT_LIBRARY_NAMES";
    public static final String OPTION_THREADS = "OPTION_THREADS";

    /** The files bwa index writes next to its prefix. */
    private static final String[] INDEX_EXTENSIONS = {".amb", ".ann", ".bwt", ".pac", ".sa"};

    public MappingBwaJob() {
        jobName = JOB_NAME;
        jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc("BWA is a software package for mapping low-divergent sequences against a large reference genome. BWA-MEM is its algorithm for reads of 70bp to a few megabases.");
        jobDesc.addPublication(new Publication().setAuthors("Li H., Durbin R.")
                .setTitle("Fast and accurate short read alignment with Burrows-Wheeler transform")
                .setJournal("Bioinformatics").setVolume(25).setIssue(14).setYear(2009).setPages("1754-1760")
                .setDOI("10.1093/bioinformatics/btp324").setPubmed("19451168"));
        jobDesc.addLink(new JobLink().setTitle("BWA").setUrl("http://bio-bwa.sourceforge.net/bwa.shtml")
                .setType(JobLink.LinkType.Manual));

        VariableDescriptor varIndexChoice = VariableDescriptor.createDescriptorFor(INPUT_INDEX_CHOICE, VariableType.Checked, VariableRole.Input);
        varIndexChoice.isRequired = true;
        varIndexChoice.setVariableName("Create new index from a Fasta File");
        varIndexChoice.setHelpMsg("Create new one from a Fasta File or Use an exisiting index.");
        // Defaults to false, so the existing-index field is the active one until the box is
        // checked.
        varIndexChoice.setDefaultValue("false");
        jobDesc.addVariable(varIndexChoice);

        // notifyVarValueChanging below handles this variable's values, reducing an index file to
        // its prefix.
        VariableDescriptor varUsedIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FILE, VariableType.File, VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVariableName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an existing bwa index file (.bwt, .amb, .ann, .pac or .sa)");
        varUsedIndexFile.setHelpMsg("A bwa index is the set of files built by bwa index; any of them, or their common prefix, selects it.");
        jobDesc.addVariable(varUsedIndexFile);

        // Used only when the choice is true; the new index is written into this file's folder.
        VariableDescriptor varFastaFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FASTA_FILE, VariableType.File, VariableRole.Input);
        varFastaFile.isRequired = true;
        varFastaFile.setVariableName("Input Ref Fasta File");
        varFastaFile.setHelpMsg("Reference Fasta file to build a new index.");
        jobDesc.addVariable(varFastaFile);

        // Optional: empty means the FASTA base name. The index is written in the FASTA's folder.
        VariableDescriptor varIndexPrefix = VariableDescriptor.createDescriptorFor(INPUT_INDEX_PREFIX, VariableType.String, VariableRole.Input);
        varIndexPrefix.setVariableName("Prefix");
        // Marked as a file name because it becomes the last component of the index path.
        varIndexPrefix.setIsFileName(true);
        varIndexPrefix.setHelpMsg("A prefix name for the output index files. Default same as the base name of the input Fasta File.");
        jobDesc.addVariable(varIndexPrefix);

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableType.FileList, VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input File");
        varReadInputFile.setHelpMsg("Input fastq files to map, single files or pairs.");
        varReadInputFile.addAcceptedFileFormat("FASTQ", true, true);
        jobDesc.addVariable(varReadInputFile);

        // This is the job's only Option-role variable; its -t switch is emitted with the bwa mem
        // options.
        VariableDescriptor varThreads = VariableDescriptor.createDescriptorFor(OPTION_THREADS, VariableType.Int, VariableRole.Option);
        varThreads.setVariableName("Threads");
        varThreads.setCommandParamater("-t");
        varThreads.setHelpMsg("Number of threads of each bwa mem run. Default 1.");
        jobDesc.addVariable(varThreads);

        // Filled by the naming pass in generateCommand, with one <output folder>/<name>.bam path
        // per library.
        VariableDescriptor varOutputBams = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files, VariableRole.Output);
        varOutputBams.setVariableName("aligned Files");
        varOutputBams.setHelpMsg("A sorted and indexed BAM file per library.");
        jobDesc.addVariable(varOutputBams);

        // Filled by the naming pass; an entry set beforehand names the library's BAM.
        VariableDescriptor varLibraryNames = VariableDescriptor.createDescriptorFor(OUTPUT_LIBRARY_NAMES, VariableType.Strings, VariableRole.Internal);
        varLibraryNames.setVariableName("Library Names");
        varLibraryNames.setGUIVisible(false);
        jobDesc.addVariable(varLibraryNames);

        // Adds JOB_OUTPUT_FOLDER, which generateCommand reads into outputFolder.
        jobDesc.addVariable(createJobOutputFolderVar());

        // The rules below fetch their variables with getVariable, so they come after this call.
        initJobFromDesc(jobDesc);

        // The index file is enabled only while the choice is false, and the FASTA and prefix only
        // while it is true, so only one source of the index is active at a time.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE),
                VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE),
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX),
                VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
    }

    /**
     * An index file such as /data/genome.fa.bwt becomes its prefix /data/genome.fa: one extension
     * is stripped. Any other value is kept, with a warning unless it may already be a prefix.
     */
    @Override
    public String notifyVarValueChanging(String varKey, String value) {
        // Only the index file value is rewritten; other keys and null pass through unchanged.
        if (!varKey.equals(INPUT_INDEX_FILE) || value == null) {
            return value;
        }
        // The extension is taken from the trimmed value, and stripping happens only when it equals
        // one of INDEX_EXTENSIONS.
        String ext = FilenameUtils.getExtension(value.trim());
        for (String indexExt : INDEX_EXTENSIONS) {
            if (indexExt.equals(ext)) {
                String prefix = value.trim();
                // Removes exactly as many characters as the extension has. For example,
                // /data/genome.fa.bwt minus .bwt gives /data/genome.fa; only one extension is
                // removed, so the .fa stays.
                return prefix.substring(0, prefix.length() - ext.length());
            }
        }
        // Reached for any value whose extension is none of the five, including a bare prefix such
        // as /data/genome.fa. The warning does not reject the value, and the value is returned
        // untrimmed.
        getVariable(INPUT_INDEX_FILE).setWarning("May not be a bwa index file or prefix.");
        return value;
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        // A bash expression for entry $_i of the library names; it only has meaning inside the
        // per-library loops below.
        String library = getVariable(OUTPUT_LIBRARY_NAMES).$("$_i");
        String fasta = getVariable(INPUT_INDEX_FASTA_FILE).$();
        // Example with the choice true, FASTA /ref/hg.fa and prefix hg: _outputIndexFile becomes
        // /ref/hg, and bwa index writes /ref/hg.bwt and its sibling files there. With the choice
        // false, the path comes from INPUT_INDEX_FILE, which has already been reduced to a prefix.
        command.append(BashHelper.IF(BashConditions.Equal(getVariable(INPUT_INDEX_CHOICE), "true"),
                "_baseDir=$(dirname \"" + fasta + "\")\n"
                        + "_indexPrefix=" + BashHelper.getBaseName(getVariable(INPUT_INDEX_FASTA_FILE))
                        + BashHelper.IF(BashConditions.notEmptyStr(getVariable(INPUT_INDEX_PREFIX)),
                        "_indexPrefix=\"" + getVariable(INPUT_INDEX_PREFIX).$() + "\"\n")
                        + "_outputIndexFile=\"${_baseDir}/${_indexPrefix}\"\n"
                        + BashHelper.command_withTrack(fasta, "bwa index -p \"${_outputIndexFile}\" \"" + fasta + "\"", "bwa index Reference Index"),
                "_outputIndexFile=\"" + getVariable(INPUT_INDEX_FILE).$() + "\"\n"));

        // Set once, before both passes, because both build their paths from it.
        command.append("outputFolder=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "\"\n");
        // Naming pass: a preset library name wins; otherwise a single file gives its base name and
        // a pair the common part of both mates' names (or both names joined).
        command.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                BashHelper.IF(" -z \"" + library + "\" ",
                        "outputFileName=\"${inputFile1BaseName}\"\n", "outputFileName=\"" + library + "\"\n"),
                "",
                BashHelper.IF(" -z \"" + library + "\" ",
                        "outputFileName=$(hlp_lncName \"$inputFile1BaseName\" \"$inputFile2BaseName\")\n"
                                + "[ -z \"${outputFileName}\" ] && outputFileName=\"${inputFile1BaseName}_${inputFile2BaseName}\"\n"),
                getVariable(OUTPUT_BAM_FILES).getBashVarName("$_i") + "=\"${outputFolder}/${outputFileName}.bam\"\n"
                        + getVariable(OUTPUT_LIBRARY_NAMES).getBashVarName("$_i") + "=\"${outputFileName}\"\n",
                true));

        // Per library: SAM, then BAM, sorted in place, then indexed. Each step runs only if the
        // one before succeeded, so a failure ends the run with a non-zero status.
        String toBam = " > \"${_out}.sam\" \\\n"
                + " && samtools view -b -o \"${_out}.unsorted.bam\" \"${_out}.sam\" && rm \"${_out}.sam\" \\\n"
                + " && samtools sort -o \"${_out}.bam\" \"${_out}.unsorted.bam\" && rm \"${_out}.unsorted.bam\" \\\n"
                + " && samtools index \"${_out}.bam\"\n";
        // The index prefix and the first mate are quoted so that paths with spaces survive.
        // Single-end runs end here, while the paired branch appends the second mate as bwa mem's
        // next argument.
        String bwaMem = "bwa mem" + getOptionParamatersStrAs$() + "\"${_outputIndexFile}\" \"${_inputFile1}\"";
        // The setup line points _out at <output folder>/<library>, the name the naming pass
        // stored, so the BAM lands at the path recorded in OUTPUT_FILES. With library L1 and
        // folder /out, bwa writes /out/L1.sam, then /out/L1.unsorted.bam, then /out/L1.bam and its
        // index. Each intermediate file is removed only after the next one has been written.
        command.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FASTQ_FILE),
                "_out=\"${outputFolder}/" + library + "\"\n",
                BashHelper.echo("Running bwa mem for : ${_inputFile1}") + bwaMem + toBam,
                BashHelper.echo("Running bwa mem for : ${_inputFile1},${_inputFile2}") + bwaMem + " \"${_inputFile2}\"" + toBam));
    }
}
