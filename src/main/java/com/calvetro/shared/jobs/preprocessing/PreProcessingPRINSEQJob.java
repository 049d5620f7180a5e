/*
 * Describes a PRINSEQ preprocessing step to the workflow framework and writes the bash script that
 * runs it. The constructor builds a JobDescriptor holding the input file list, an output format
 * choice, many tool options grouped as filter, trim, reformat and summary settings, a good-read
 * percentage threshold, the good output files and an output folder. It then hands that descriptor
 * to initJobFromDesc. isValid adds a check that the output format fits the input format and
 * pairing. generateCommand emits the script: shell variables (cmdPart1, outputFolder,
 * selector1/selector2, formatExt) are set first, the per-file or per-pair runs read them, and the
 * last step uses formatExt to record and rename the good outputs. getFilterCheckCommand and
 * generateCommandWrapUp append script text that reads the summary files and the formatExt value
 * written earlier, so they only work when placed after generateCommand's output in the same
 * script.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.PreprocessingFilters;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.ListJobVariable;

public class PreProcessingPRINSEQJob extends WorkflowJob {
    /**
     * JOB_ID names the JobDescriptor and JOB_NAME becomes jobName. Both hold the same text, but
     * they are set in different places and can be changed on their own.
     */
    static final public String JOB_ID = "PRINSEQ";
    static final public String JOB_NAME = "PRINSEQ";

    /**
     * The key strings below are how other methods fetch variables through getVariable and
     * getValue. OUTPUT_GOOD_FILES stores the key "OUTPUT_FILES", so that text, not the constant's
     * name, is what lookups match.
     */
    static public final String INPUT_FILES = "INPUT_FILES";
    static public final String INPUT_OUTPUT_FOTMAT = "INPUT_OUTPUT_FOTMAT";
    static public final String OUTPUT_GOOD_FILES = "OUTPUT_FILES";
    static public final String OUTPUT_BAD_FILES = "OUTPUT_BAD_FILES";
    /**
     * Key of the Double threshold that only getFilterCheckCommand reads. It is never passed to the
     * PRINSEQ command line.
     */
    static public final String OPTION_PR_FILTER = "OPTION_PR_FILTER";

    /**
     * Every variable is registered on jobDesc through addVariable in the order shown.
     * initJobFromDesc runs last, after the descriptor holds the full set of inputs, options,
     * outputs, the output folder and the filters.
     */
    public PreProcessingPRINSEQJob() {
        jobName = JOB_NAME;
        jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc("PRINSEQ is a tool that generates summary statistics of sequence and quality data and that is used to filter, reformat and trim next-generation sequence data. It is particular designed for 454/Roche data, but can also be used for other types of sequence data.");
        jobDesc.setDesc("PRINSEQ can be used to filter, reformat, or trim your genomic and metagenomic sequence data.");
        jobDesc.addPublication(new Publication().setAuthors("Schmieder, R. and Edwards, R.")
                .setTitle("Quality control and preprocessing of metagenomic datasets")
                .setJournal("Bioinformatics").setVolume(27)
                .setIssue(6).setYear(2011).setPages("863-864").setDOI("10.1093/bioinformatics/btr026")
                .setPubmed("21278185"));
        jobDesc.addLink(new JobLink().setTitle("PRINSEQ").setUrl("http://prinseq.sourceforge.net/manual.html")
                .setType(JobLink.LinkType.Manual));
        jobDesc.setVersion("0.20.4");
        VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_FILES, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
        varInputFiles.isRequired = true;
        varInputFiles.setVariableName("Input Files");
        // The format names given here ("FASTQ", "FASTA", "FASTA and QUAL") are compared as literal
        // strings in customValidateOutputFormat, generateCommand and getFilterCheckCommand.
        // Renaming one here must be matched in all three places. FASTQ lists two sub-files, FASTQ1
        // and FASTQ2, and "FASTA and QUAL" lists FASTA and QUAL.
        varInputFiles.addAcceptedFileFormat("FASTQ", false,
                true, "FASTQ1", "FASTQ2");
        varInputFiles.addAcceptedFileFormat("FASTA", false, true);
        varInputFiles.addAcceptedFileFormat("FASTA and QUAL", true,
                "FASTA", "QUAL");
        jobDesc.addVariable(varInputFiles);

        // Each option has a name, a value and a label. customValidateOutputFormat compares
        // getValue against the names ("FASTA", "FASTA and FASTQ", ...). generateCommand passes the
        // same names to getpValueCmdParamValue when deciding the output file extension, so the
        // names here, there and in the validator must stay identical.
        SelectionListVariableDescriptor varOutputFormat = VariableDescriptor.SelectionList(INPUT_OUTPUT_FOTMAT,
                VariableDescriptor.VariableRole.Option);
        varOutputFormat.setVariableName("Output Format");
        varOutputFormat.addOptionValue("FASTA", "1", "FASTA only");
        varOutputFormat.addOptionValue("FASTA and QUAL", "2", "FASTA and QUAL");
        varOutputFormat.addOptionValue("FASTQ", "3", "FASTQ");
        varOutputFormat.addOptionValue("FASTA and FASTQ", "4", "FASTQ and FASTA");
        varOutputFormat.addOptionValue("FASTA, QUAL and FASTQ", "5", "FASTQ, FASTA and QUAL");
        varOutputFormat.setHelpMsg("Output format. Default same as input");
        varOutputFormat.setCommandParamater("-out_format");
        jobDesc.addVariable(varOutputFormat);

        // Group labels that are attached to the option descriptors below through setVariableGroup.
        // They sort the options into four sets: filter, trim, reformat and summary statistics.
        String filterGroup = "Filter options";
        String trimGroup = "Trim options";
        String reformatGroup = "Reformat options";
        String summaryGroup = "Summary statistic options";

        // Every tool option in this constructor is created under the key "auto" and is never
        // fetched by key in this class. The varOption and varOptionSelectionList references are
        // reused for each new descriptor once the previous one has been added. What varOption
        // points to at the end matters at the addPrepresoccesingPRFilter call.
        VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Min length");
        varOption.setCommandParamater("-min_len");
        varOption.setHelpMsg("Filter sequence shorter than Min length");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);


        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Max length");
        varOption.setCommandParamater("-max_len");
        varOption.setHelpMsg("Filter sequence longer than Max length");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);


        // Declared as String rather than Int because the value can hold several comma-separated
        // ranges, such as 50-100,250-300.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Length Range");
        varOption.setCommandParamater("-range_len");
        varOption.setHelpMsg("Filter sequence by length range. Multiple range values should be separated by comma without spaces. Examples: 50-100,250-300");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Min GC content");
        varOption.setCommandParamater("-min_gc");
        varOption.setHelpMsg("Filter sequence with GC content below min_gc");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Max GC content");
        varOption.setCommandParamater("-max_gc");
        varOption.setHelpMsg("Filter sequence with GC content above max_gc");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        // String for the same reason as Length Range: a GC range list is a comma-joined set of
        // ranges, not one number.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Range GC content");
        varOption.setCommandParamater("-range_gc");
        varOption.setHelpMsg("Filter sequence by GC content range.  Multiple range values should be separated by comma without spaces");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Min quality score");
        varOption.setCommandParamater("-min_qual_score");
        varOption.setHelpMsg("Filter sequence with at least one quality score below min_qual_score");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Max quality score");
        varOption.setCommandParamater("-max_qual_score");
        varOption.setHelpMsg("Filter sequence with at least one quality score above max_qual_score");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Min quality score mean");
        varOption.setCommandParamater("-min_qual_mean");
        varOption.setHelpMsg("Filter sequence with quality score mean below min_qual_mean");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Max quality score mean");
        varOption.setCommandParamater("-max_qual_mean");
        varOption.setHelpMsg("Filter sequence with quality score mean above max_qual_mean");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Max Ns percentage");
        varOption.setCommandParamater("-ns_max_p");
        varOption.setHelpMsg("Filter sequence with more than ns_max_p percentage of Ns");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Max Ns count");
        varOption.setCommandParamater("-ns_max_n");
        varOption.setHelpMsg("Filter sequence with more than ns_max_n Ns");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Number of sequences to keep");
        varOption.setCommandParamater("-seq_num");
        varOption.setHelpMsg("Only keep the first seq_num number of sequences (that pass all other filters)");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        // String, not Int, because the value combines duplicate type digits. For example, "124"
        // selects types 1, 2 and 4 in a single value.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Filter duplicates");
        varOption.setCommandParamater("-derep");
        varOption.setHelpMsg("Filter duplicates. Type of duplicates to filter. Example: 124 to use type 1, 2 and 4. The order does not matter. Option 2 and 3 will set 1 and option 5 will set 4 as these are subsets of the other option. 1 (exact duplicate), 2 (5 duplicate), 3 (3 duplicae), 4 (reverse complement exact duplicate), 5 (reverse complement 5`/3` duplicate)");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        // The display name is the flag text itself, unlike the other options. Per its help,
        // removing sequences seen more than x times needs x+1 here.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("-derep_min");
        varOption.setCommandParamater("-derep_min");
        varOption.setHelpMsg("This option specifies the number of allowed duplicates. If you want to remove sequence duplicates that occur more than x times, then you would specify x+1 as the -derep_min values. For examples, to remove sequences that occur more than 5 times, you would specify -derep_min 6. This option can only be used in combination with -derep 1 and/or 4 (forward and/or reverse exact duplicates). Default is 2");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        // This selection list is built from bare values ("dust", "entropy") with no separate name
        // or label. That differs from the output format list, where each option has a name, a code
        // and a label.
        SelectionListVariableDescriptor varOptionSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        varOptionSelectionList.setVariableName("Method to filter low complexity sequences");
        varOptionSelectionList.setCommandParamater("-lc_method");
        varOptionSelectionList.addOptionValue("dust");
        varOptionSelectionList.addOptionValue("entropy");
        varOptionSelectionList.setHelpMsg("Method to filter low complexity sequences \"dust\",\"entropy\"");
        varOptionSelectionList.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOptionSelectionList);

        // Int threshold whose help limits it to 0..100. Its meaning depends on the -lc_method
        // choice above: a maximum score for dust and a minimum value for entropy.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Threshold value used to filter sequences by sequence complexity");
        varOption.setCommandParamater("-lc_threshold");
        varOption.setHelpMsg("The threshold value used to filter sequences by sequence complexity. The dust method uses this as maximum allowed score and the entropy method as minimum allowed value. Integer [0..100]");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        // Free-text String holding several rules joined by semicolons, for example "AAT 10;T 70%;A
        // 15". It is typed as text so patterns, counts and percent signs can pass through
        // unchanged.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Custom params");
        varOption.setCommandParamater("-custom_params");
        varOption.setHelpMsg("Can be used to specify additional filters. The current set of possible rules is limited and has to follow the specifications below. The custom parameters have to be specified within quotes (either ` or \"). Please separate parameter values with a space and separate new parameter sets with semicolon (;). Parameters are defined by two values: (1) the pattern (any combination of the letters \"ACGTN\"), (2) the number of repeats or percentage of occurence Percentage values are defined by a number followed by the %-sign (without space). If no %-sign is given, it is assumed that the given number specifies the number of repeats of the pattern.Examples: \"AAT 10\" (filters out sequences containing AATAATAATAATAATAATAATAATAATAAT anywhere in the sequence), \"T 70%\" (filters out sequences with more than 70% Ts in the sequence), \"A 15\" (filters out sequences containing AAAAAAAAAAAAAAA anywhere in the sequence), \"AAT 10;T 70%;A 15\" (apply all three filters)");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        // Checked type: an on/off option with no value of its own. The same type is used for all
        // the -stats_* options in the summary group.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Filter sequence with characters other than A, C, G, T or N");
        varOption.setCommandParamater("-noniupac");
        varOption.setHelpMsg("Filter sequence with characters other than A, C, G, T or N");
        varOption.setVariableGroup(filterGroup);
        jobDesc.addVariable(varOption);

        // The trim group starts here. Each option trims from the 5'-end (left) or the 3'-end
        // (right), either by fixed positions, by percentage of read length, by poly-A/T or poly-N
        // tails, or by a quality score threshold.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim to length");
        varOption.setCommandParamater("-trim_to_len");
        varOption.setHelpMsg("Trim all sequence from the 3`-end to result in sequence with this length");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim sequence at the 5`-end by trim_left positions");
        varOption.setCommandParamater("-trim_left");
        varOption.setHelpMsg("Trim sequence at the 5`-end by trim_left positions");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim sequence at the 3`-end by trim_right positions");
        varOption.setCommandParamater("-trim_right");
        varOption.setHelpMsg("Trim sequence at the 3`-end by trim_right positions");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        // Percentage trims are whole numbers from 1 to 100. The trimmed length is rounded down:
        // 143.6 positions become 143.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim sequence at the 5`-end by percentage");
        varOption.setCommandParamater("-trim_left_p");
        varOption.setHelpMsg("Trim sequence at the 5`-end by trim_left_p percentage of read length. The trim length is rounded towards the lower integer (e.g. 143.6 is rounded to 143 positions). Use an integer between 1 and 100 for the percentage value.");

        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim sequence at the 3`-end by percentage");
        varOption.setCommandParamater("-trim_right_p");
        varOption.setHelpMsg("Trim sequence at the 3`-end by trim_right_p percentage of read length. The trim length is rounded towards the lower integer (e.g. 143.6 is rounded to 143 positions). Use an integer between 1 and 100 for the percentage value.");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim poly-A/T tail with a minimum length at the 5`-end");
        varOption.setCommandParamater("-trim_tail_left");
        varOption.setHelpMsg("Trim poly-A/T tail with a minimum length of trim_tail_left at the 5`-end");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim poly-A/T tail with a minimum length at the 3`-end");
        varOption.setCommandParamater("-trim_tail_right");
        varOption.setHelpMsg("Trim poly-A/T tail with a minimum length of trim_tail_right at the 3`-end");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim poly-N tail with a minimum length at the 5`-end");
        varOption.setCommandParamater("-trim_ns_left");
        varOption.setHelpMsg("Trim poly-N tail with a minimum length of trim_ns_left at the 5`-end");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim poly-N tail with a minimum length at the 3`-end");
        varOption.setCommandParamater("-trim_ns_right");
        varOption.setHelpMsg("Trim poly-N tail with a minimum length of trim_ns_right at the 3`-end");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim sequence by quality score from the 5`-end with this threshold score");
        varOption.setCommandParamater("-trim_qual_left");
        varOption.setHelpMsg("Trim sequence by quality score from the 5`-end with this threshold score");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);


        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Trim sequence by quality score from the 3`-end with this threshold score");
        varOption.setCommandParamater("-trim_qual_right");
        varOption.setHelpMsg("Trim sequence by quality score from the 3`-end with this threshold score");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        // The quality trim is set by four options working together: -trim_qual_type (how a
        // window's scores are combined), -trim_qual_rule (how they are compared to the threshold),
        // -trim_qual_window and -trim_qual_step.
        varOptionSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        varOptionSelectionList.setVariableName("Type of quality score calculation");
        varOptionSelectionList.setCommandParamater("-trim_qual_type");
        varOptionSelectionList.addOptionValue("min");
        varOptionSelectionList.addOptionValue("mean");
        varOptionSelectionList.addOptionValue("max");
        varOptionSelectionList.addOptionValue("sum");
        varOptionSelectionList.setHelpMsg("Type of quality score calculation to use (default min): \"min\", \"mean\", \"max\", \"sum\"");
        varOptionSelectionList.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOptionSelectionList);


        varOptionSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        varOptionSelectionList.setVariableName("Rule to use to compare quality score");
        varOptionSelectionList.setCommandParamater("-trim_qual_rule");
        varOptionSelectionList.addOptionValue("lt");
        varOptionSelectionList.addOptionValue("gt");
        varOptionSelectionList.addOptionValue("et");
        varOptionSelectionList.setHelpMsg("Rule to use to compare quality score to calculated value (default lt): \"lt\", \"gt\", \"et\"");
        varOptionSelectionList.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOptionSelectionList);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Sliding window size used to calculate quality score");
        varOption.setCommandParamater("-trim_qual_window");
        varOption.setHelpMsg("The sliding window size used to calculate quality score by type. To stop at the first base that fails the rule defined, use a window size of 1");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);

        // The step should be no larger than the window, or some quality scores fall between
        // windows. For example, a window of 5 with a step of 10 skips five positions on each move.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Step size used to move the sliding window");
        varOption.setCommandParamater("-trim_qual_step");
        varOption.setHelpMsg("Step size used to move the sliding window. To move the window over all quality scores without missing any, the step size should be less or equal to the window size");
        varOption.setVariableGroup(trimGroup);
        jobDesc.addVariable(varOption);


        // The reformat group starts here: character case, DNA/RNA conversion, FASTA line width and
        // identifier renaming.
        varOptionSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        varOptionSelectionList.setVariableName("Changes sequence character case");
        varOptionSelectionList.setCommandParamater("-seq_case");
        varOptionSelectionList.addOptionValue("upper");
        varOptionSelectionList.addOptionValue("lower");
        varOptionSelectionList.setHelpMsg("Changes sequence character case to \"upper\" or \"lower\" case");
        varOptionSelectionList.setVariableGroup(reformatGroup);
        jobDesc.addVariable(varOptionSelectionList);

        varOptionSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        varOptionSelectionList.setVariableName("Convert sequence between DNA and RNA");
        varOptionSelectionList.setCommandParamater("-dna_rna");
        varOptionSelectionList.addOptionValue("dna");
        varOptionSelectionList.addOptionValue("rna");
        varOptionSelectionList.setHelpMsg("Convert sequence between DNA and RNA: \"dna\", \"rna\"");
        varOptionSelectionList.setVariableGroup(reformatGroup);
        jobDesc.addVariable(varOptionSelectionList);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Sequence characters per line");
        varOption.setCommandParamater("-line_width");
        varOption.setHelpMsg("Sequence characters per line. This option only applies to FASTA output files");
        varOption.setVariableGroup(reformatGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Rename the sequence identifier");
        varOption.setCommandParamater("-seq_id");
        varOption.setHelpMsg("Rename the sequence identifier. A counter is added to each identifier to assure its uniqueness");
        varOption.setVariableGroup(reformatGroup);
        jobDesc.addVariable(varOption);


        // The summary group starts here. All of its options are Checked flags, and -stats_all
        // turns on every statistic listed by the others.
        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Outputs basic information");
        varOption.setCommandParamater("-stats_info");
        varOption.setHelpMsg("Outputs basic information such as number of reads (reads) and total bases (bases)");
        varOption.setVariableGroup(summaryGroup);
        jobDesc.addVariable(varOption);


        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Outputs statistics for read length");
        varOption.setCommandParamater("-stats_len");
        varOption.setHelpMsg("Outputs minimum (min), maximum (max), range (range), mean (mean), standard deviation (stddev), mode (mode) and mode value (modeval), and median (median) for read length");
        varOption.setVariableGroup(summaryGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Outputs the dinucleotide odds ratio");
        varOption.setCommandParamater("-stats_dinuc");
        varOption.setHelpMsg("Outputs the dinucleotide odds ratio for AA/TT (aatt), AC/GT (acgt), AG/CT (agct), AT (at), CA/TG (catg), CC/GG (ccgg), CG (cg), GA/TC (gatc), GC (gc) and TA (ta)");
        varOption.setVariableGroup(summaryGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Outputs the probability of a tag sequence");
        varOption.setCommandParamater("-stats_tag");
        varOption.setHelpMsg("Outputs the probability of a tag sequence at the 5`- end (prob5) and 3`-end (prob3) in percentage. Provides the number of predefined MIDs (midnum) and the MID sequences (midseq, separated by comma, only provided if midnum > 0) that occur in more than 34/100 (approx. 3%) of the reads");
        varOption.setVariableGroup(summaryGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Outputs the number of exact duplicates");
        varOption.setCommandParamater("-stats_dupl");
        varOption.setHelpMsg("Outputs the number of exact duplicates (exact), 5` duplicates (5), 3` duplicates (3), exact duplicates with reverse complements (exactrevcom) and 5`/3` duplicates with reverse complements (revcomp), and total number of duplicates (total). The maximum number of duplicates is given under the value namewith an additional \"maxd\" (e.g. exactmaxd or 5maxd)");
        varOption.setVariableGroup(summaryGroup);
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Outputs Info of reads with ambiguous base N");
        varOption.setCommandParamater("-stats_ns");
        varOption.setHelpMsg("Outputs the number of reads with ambiguous base N (seqswithn), the maximum number of Ns per read (maxn) and the maximum percentage of Ns per read (maxp). The maxn and maxp value are not necessary from the same sequence");
        varOption.setVariableGroup(summaryGroup);
        jobDesc.addVariable(varOption);


        varOption = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Outputs all available summary statistics");
        varOption.setCommandParamater("-stats_all");
        varOption.setHelpMsg("Outputs all available summary statistics");
        varOption.setVariableGroup(summaryGroup);
        jobDesc.addVariable(varOption);

        // The threshold has no command parameter and no group, so it never reaches the PRINSEQ
        // command. getFilterCheckCommand reads it as dARate and falls back to 80 when it is empty.
        // After this line varOption refers to this descriptor, which is what the PR filter call
        // below receives.
        varOption = VariableDescriptor.createDescriptorFor(OPTION_PR_FILTER,
                VariableDescriptor.VariableType.Double,
                VariableDescriptor.VariableRole.Option);
        varOption.setVariableName("Good sequences percet after filtering");
        varOption.setHelpMsg("Min Good sequences percet of the total sequences input before preprocessing  to consider the preprocessing as succesfull. Has no effect on the bahavoiur of prinseq. Used only for managment pipeline and tracking. Default 80");
        jobDesc.addVariable(varOption);

        /////////////////////////////////////////////////////
        /////////////Outputs Variables
        ////////////////////////////////////////////////////
        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_GOOD_FILES, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Output);
        varOutputFiles.setVariableName("Output Files");
        varOutputFiles.isRequired = true;
        // Good outputs accept the same three format names as the inputs. generateCommand fills
        // this list per input as slots (0,i) and, for non-"FASTA and QUAL" pairs, (1,i).
        varOutputFiles.addAcceptedFileFormat("FASTQ", true,
                true, "FASTQ1", "FASTQ2");
        varOutputFiles.addAcceptedFileFormat("FASTA", false,
                false);
        varOutputFiles.addAcceptedFileFormat("FASTA and QUAL", true,
                "FASTA", "QUAL");
        jobDesc.addVariable(varOutputFiles);

        //Variable Output folder
        VariableDescriptor varOutputFolder = createJobOutputFolderVar();
        jobDesc.addVariable(varOutputFolder);

        PreprocessingFilters.addPrepresoccesingFilter(jobDesc, varOutputFiles);
        PreprocessingFilters.addPrepresoccesingPRFilter(jobDesc, varOutputFiles, varOption);

        initJobFromDesc(jobDesc);
    }

    /**
     * The &= operator evaluates its right side even when super.isValid() is already false. So
     * customValidateOutputFormat always runs and can set its own error message next to any
     * base-class errors.
     */
    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        valid &= customValidateOutputFormat();
        return valid;
    }

    /**
     * Returns false in only two cases, each after setting an error message on the output format
     * variable. Any exception thrown while reading values or casting INPUT_FILES to FileVariable
     * is caught and treated as valid. The input format is fetched before the empty check, so a
     * lookup failure there also ends in true.
     */
    boolean customValidateOutputFormat() {
        try {
            String value = getValue(INPUT_OUTPUT_FOTMAT);
            String inputFormat = ((FileVariable) getVariable(INPUT_FILES)).getFileFormat();
            // An empty output format means none was chosen. The help text says the tool then keeps
            // the input format, so there is nothing to check.
            if (value.isEmpty())
                return true;
            // With FASTA input, any choice except "FASTA" is rejected. For example, "FASTA and
            // QUAL" or "FASTQ" both return false with the Fasta-only message.
            if (inputFormat.equals("FASTA") && !value.equals("FASTA")) {
                getVariable(INPUT_OUTPUT_FOTMAT).setExternalErrMsg("Only Fasta output format can be used with Fasta input files.");
                return false;
            }
            // Rejects the three FASTA-combination outputs for paired inputs unless the input
            // format is "FASTA and QUAL". Example: paired FASTQ input with output "FASTA and
            // FASTQ" returns false, while the same input with "FASTQ" or "FASTA" passes.
            if (((FileVariable) getVariable(INPUT_FILES)).getIsPairedFiles() &&
                    (!((FileVariable) getVariable(INPUT_FILES)).getFileFormat().equals("FASTA and QUAL")
                            && (value.equals("FASTA and QUAL") || value.equals("FASTA and FASTQ") || value.equals("FASTA, QUAL and FASTQ")))) {
                getVariable(INPUT_OUTPUT_FOTMAT).setExternalErrMsg("Can not use this format with pair end mode.");
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * The emitted script runs in this order: build cmdPart1, set outputFolder, create the summary
     * folder, enable pipefail, choose selectors and the file extension, run PRINSEQ per file or
     * pair, disable pipefail, then record and rename the good outputs. Later steps read the shell
     * variables set by earlier ones.
     */
    @Override
    protected void generateCommand(final StringBuilder command) {
        //Get option parsedOptions
        String parsedOptions = this.getOptionParamatersStrAs$();
        String fileFormat = ((FileVariable) getVariable(INPUT_FILES)).getFormatAsBashVarName();
        command.append("cmdPart1=\"" + Constants.PIPELINE_PRINSEQ_PATH + " "
                + parsedOptions + " \"\n");
        // outputFolder is set once, before the run loop. Both cmdPart2 and every later path
        // (summary files, renamed outputs, recorded good files) build on it.
        command.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
        // The summary subfolder is created only if missing, so a rerun into the same folder does
        // not fail. The tee commands below and getFilterCheckCommand both use files in this
        // folder.
        command.append(" [ -d \"${outputFolder}/summary\" ] || mkdir \"${outputFolder}/summary\" \n");

        command.append("# to cause fail of pipe - tee \n");
        // Each PRINSEQ run is piped through tee. Without pipefail the pipeline's status would be
        // tee's, so a failing PRINSEQ run would not show as a failure.
        command.append("set -o pipefail \n");
        // The default extension is fastq. It is overridden below by the input format, then by an
        // explicit output format choice.
        command.append("formatExt=\"fastq\"\n");
        // The comparison is done by bash, so it uses whatever fileFormat expands to when the
        // script runs. FASTQ gives -fastq/-fastq2, FASTA gives -fasta/-fasta2 with extension
        // fasta, and "FASTA and QUAL" gives -fasta/-qual with extension fasta. Any other value
        // leaves selector1 and selector2 unset.
        command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \"" + "FASTQ" + "\" ]",
                "selector1=\"-fastq\"\nselector2=\"-fastq2\"\n"
        ));
        command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \"" + "FASTA" + "\" ]",
                "selector1=\"-fasta\"\nselector2=\"-fasta2\"\nformatExt=\"fasta\"\n"
        ));
        command.append(BashHelper.IF("[ \"" + fileFormat + "\" = \"" + "FASTA and QUAL" + "\" ]",
                "selector1=\"-fasta\"\nselector2=\"-qual\"\nformatExt=\"fasta\"\n"
        ));

        //check for file format change
        ListJobVariable inputOutputFormat = (ListJobVariable) getVariable(INPUT_OUTPUT_FOTMAT);
        command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \"" +
                        inputOutputFormat.getpValueCmdParamValue("FASTQ") + "\" ]",
                "formatExt=\"fastq\"\n"));
        command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \"" +
                        inputOutputFormat.getpValueCmdParamValue("FASTA") + "\" ]",
                "formatExt=\"fasta\"\n"));
        command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \"" +
                        inputOutputFormat.getpValueCmdParamValue("FASTA and QUAL") + "\" ]",
                "formatExt=\"fasta\"\n"));
        command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \"" +
                        inputOutputFormat.getpValueCmdParamValue("FASTA and FASTQ") + "\" ]",
                "formatExt=\"fastq\"\n"));
        command.append(BashHelper.IF("[ \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" = \"" +
                        inputOutputFormat.getpValueCmdParamValue("FASTA, QUAL and FASTQ") + "\" ]",
                "formatExt=\"fastq\"\n"));


        //These cmd peaces are used in the singleton parallel mode where they are
        // added to the job str to be run in parallel. on $cmdPart1 $cmdPart2 ${...}
        String cmdPart2 = "\"";
        cmdPart2 += " -out_good ${outputFolder}/${inputFile1BaseName}";// use the same name as the input files
        cmdPart2 += " -out_bad ${outputFolder}/${inputFile1BaseName}_bad";// use the same name as the input files

        cmdPart2 += " \"";
        // Single-file command: the tool gets selector1 and the file, and both stdout and stderr
        // (|&) are teed into <base>_summary.txt. getFilterCheckCommand greps exactly that name, so
        // renaming it here must be mirrored there.
        String cmdPart3 = "$cmdPart1 $cmdPart2 ${selector1} ${_inputFile1} |& tee \"${outputFolder}/summary/${inputFile1BaseName}_summary.txt\"  \n";

        //Paired files: the summary is named after both inputs, except for FASTA and QUAL
        String cmdPart3Paired = "summaryFileName=\"${inputFile1BaseName}_${inputFile2BaseName}_summary.txt\"\n" +
                "[ \"" + fileFormat + "\" = \"" + "FASTA and QUAL"
                + "\" ] && summaryFileName=\"${inputFile1BaseName}_summary.txt\" \n" +
                "$cmdPart1 $cmdPart2 ${selector1} ${_inputFile1} ${selector2} ${_inputFile2} |& tee \"${outputFolder}/summary/${summaryFileName}\"";

        // The paired command passes both files with their selectors. For example, a FASTQ pair a
        // and b runs with -fastq a -fastq2 b, and "FASTA and QUAL" runs with -fasta and -qual. Its
        // summary name must match the name that getFilterCheckCommand builds for pairs.
        command.append(BashHelper.BatcherParallelSingleton((FileListVariable) getVariable(INPUT_FILES),
                "cmdPart2=" + cmdPart2 + "\n",
                cmdPart3,
                cmdPart3Paired));

        // pipefail is switched off once the runs are done, so the rest of the script keeps bash's
        // default pipeline status.
        command.append("set +o pipefail \n");
        // For each input, good slot (0,i) becomes <base1>.<formatExt>. For pairs whose format is
        // not "FASTA and QUAL", the tool's outputs are named with _1/_2 under the first base name;
        // these are moved to names based on each input. Example: bases r1 and r2 with fastq:
        // r1_1.fastq becomes r1.fastq, r1_2.fastq becomes r2.fastq, r1_bad_2.fastq becomes
        // r2_bad.fastq, the singleton files are renamed the same way, and slot (1,i) becomes
        // r2.fastq.
        String recordGoodOutputs = BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FILES), "", "", "",
                getVariable(OUTPUT_GOOD_FILES).getBashVarName("0,$_i") + "=\"${outputFolder}/${inputFile1BaseName}.${formatExt}\" \n" +
                        //match and rename the output file names
                        BashHelper.IF("[ \"" + fileFormat + "\" != \"" + "FASTA and QUAL"
                                        + "\" ]",
                                BashHelper.IF("[ -n \"${_inputFile2}\" ]",//if pair end files


                                        BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_1_singletons.${formatExt}",// user the same names of inputs
                                                "${outputFolder}/${inputFile1BaseName}_singletons.${formatExt}")
                                                + BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_1.${formatExt}",// user the same names of inputs
                                                "${outputFolder}/${inputFile1BaseName}.${formatExt}")
                                                + BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_bad_1.${formatExt}",// BAD
                                                "${outputFolder}/${inputFile1BaseName}_bad.${formatExt}")
                                                        //For second files
                                                + BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_2_singletons.${formatExt}",// user the same names of inputs
                                                "${outputFolder}/${inputFile2BaseName}_singletons.${formatExt}")
                                                + BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_2.${formatExt}",// user the same names of inputs
                                                "${outputFolder}/${inputFile2BaseName}.${formatExt}")
                                                + BashHelper.moveWithWarning("${outputFolder}/${inputFile1BaseName}_bad_2.${formatExt}",// BAD
                                                "${outputFolder}/${inputFile2BaseName}_bad.${formatExt}")
                                                //Add to the oiputfilelist the second item
                                                + getVariable(OUTPUT_GOOD_FILES).getBashVarName("1,$_i") + "=\"${outputFolder}/${inputFile2BaseName}.${formatExt}\" \n"

                                )), true

        );
        // Appended after the run loop and after set +o pipefail, so formatExt already holds its
        // final value when the paths are recorded.
        command.append(recordGoodOutputs);
    }

    /**
     * Builds a script check that turns each summary's bad-sequence percentage into a good
     * percentage and compares it with dARate. A shortfall is logged at Fail level when the job has
     * a parent and at Warning level when getParent() is null. Only a status equal to Fail makes
     * the final step log and exit -1, so a job without a parent is never stopped by this check.
     */
    protected String getFilterCheckCommand() {
        String checkLevel = Tracking.TrackCheckLevels.Fail.toString();
        if (getParent() == null)//if it is singleton
            checkLevel = Tracking.TrackCheckLevels.Warning.toString();
        String filterName = "PR";
        String statusVar = "_g_filter_status";
        String cmdCheck = "";//create the pieces of the filter check command
        // dARate takes the OPTION_PR_FILTER value as text. When the threshold was left empty, the
        // next line sets it to 80.
        cmdCheck += "dARate=" + "\"" + getVariable(OPTION_PR_FILTER).$() + "\"\n";
        cmdCheck += "[ -n \"${dARate}\" ] ||  dARate=\"80\" \n";
        // Single file: strip spaces, drop everything from the last %, then drop everything up to
        // the first "(". A line such as "Bad sequences: 1,234 (12.5%)" gives 12.5, so
        // good=100-12.5=87.5, and bc reports 87.5>=80 as 1 (pass). If grep finds no line, wRes
        // becomes 100, good becomes 0, and the check fails unless dARate is 0. Pairs grep the
        // lines ending in 1) and 2) separately and log against each input. For "FASTA and QUAL",
        // one plain line is read and continue skips the second file.
        cmdCheck += BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FILES), "",
                "wRes=$(grep  \"Bad sequences\" \"${outputFolder}/summary/${inputFile1BaseName}_summary.txt\")\n" +
                        "wRes=${wRes// /}\n" +
                        "wRes=${wRes%\\%*}\n" +
                        "wRes=${wRes#*(}\n" +
                        "[ -n \"${wRes}\" ] || wRes=\"100\"\n" +
                        "wRes=$(echo \"100-\"$wRes | bc -l)\n" +
                        "com=$(echo $wRes\">=\"$dARate | bc -l)\n"
                        + BashHelper.IF("[ $com -eq 0 ]",
                        "echo \"Total good reads=$wRes% should be more that the defined threshold $dARate% : Fail.\"\n" +
                                Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter, checkLevel, "Fail")
                                + BashHelper.assign(statusVar, checkLevel),
                        "echo \"Total good reads=$wRes% are more that the defined threshold $dARate% : OK.\"\n" +
                                Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Pass, "Pass")),

                "summaryFileName=\"${outputFolder}/summary/${inputFile1BaseName}_${inputFile2BaseName}_summary.txt\"\n" +
                        "[ \"" + ((FileVariable) getVariable(INPUT_FILES)).getFormatAsBashVarName() + "\" = \"" + "FASTA and QUAL"
                        + "\" ] && summaryFileName=\"${outputFolder}/summary/${inputFile1BaseName}_summary.txt\" && wRes=$(grep  \"Bad sequences\" \"${summaryFileName}\") ||" +
                        "wRes=$(grep  \"Bad sequences.*1)\" \"${summaryFileName}\")\n" +
                        "wRes=${wRes// /}\n" +
                        "wRes=${wRes//(f/}\n" +
                        "wRes=${wRes%\\%*}\n" +
                        "wRes=${wRes#*(}\n" +
                        "[ -n \"${wRes}\" ] || wRes=\"100\"\n" +
                        "echo \"${wRes[@]}\"\n" +
                        "wRes=$(echo \"100-\"$wRes | bc -l)\n" +
                        "com=$(echo $wRes\">=\"$dARate | bc -l)\n" +
                        BashHelper.IF("[ $com -eq 0 ]",
                                "echo \"Total good reads=$wRes% should be more that the defined threshold $dARate% : Fail.\"\n" +
                                        Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter, checkLevel, "Fail")
                                        + BashHelper.assign(statusVar, checkLevel),
                                "echo \"Total good reads=$wRes% are more that the defined threshold $dARate% : OK.\"\n" +
                                        Tracking.trackLogCheck("${_inputFile1}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Pass, "Pass"))
                        + "[ " +
                        "\"" + ((FileVariable) getVariable(INPUT_FILES)).getFormatAsBashVarName() + "\" = \"" + "FASTA and QUAL"
                        + "\" ]" +
                        "  && continue \n"
                        + "wRes=$(grep  \"Bad sequences.*2)\" \"${summaryFileName}\")\n"
                        + "wRes=${wRes// /}\n"
                        + "wRes=${wRes//(f/}\n"
                        + "wRes=${wRes%\\%*}\n"
                        + "wRes=${wRes#*(}\n"
                        + "[ -n \"${wRes}\" ] || wRes=\"100\"\n"
                        + "wRes=$(echo \"100-\"$wRes | bc -l)\n"
                        + "com=$(echo $wRes\">=\"$dARate | bc -l)\n"
                        + BashHelper.IF("[ $com -eq 0 ]",
                        "echo \"Total good reads=$wRes% should be more that the defined threshold $dARate% : Fail.\"\n"
                                + Tracking.trackLogCheck("${_inputFile2}", filterName, Tracking.TrackCheckType.Filter, checkLevel, "Fail")
                                + BashHelper.assign(statusVar, checkLevel),
                        "echo \"Total good reads=$wRes% are more that the defined threshold $dARate% : OK.\"\n"
                                + Tracking.trackLogCheck("${_inputFile2}", filterName, Tracking.TrackCheckType.Filter, Tracking.TrackCheckLevels.Pass, "Pass")
                ), "");
        // Runs after the loop. A single Fail from any file or pair, left in _g_filter_status, logs
        // a Failed event for the job and ends the script with exit -1.
        cmdCheck += BashHelper.IF("\"${" + statusVar + "}\" = " + Tracking.TrackCheckLevels.Fail,
                Tracking.trackLog(Tracking.TrackEventType.Failed, getJobID(), "Job Filter Fail .... terminate execution.")
                        + "exit -1"
        );
        return cmdCheck;
    }

    /**
     * The format value comes from INPUT_FILES. When an output format was chosen, it is replaced by
     * the uppercased formatExt: fastq gives FASTQ, and fasta gives FASTA, including for a "FASTA
     * and QUAL" choice. This relies on formatExt having been set earlier by generateCommand's part
     * of the script.
     */
    @Override
    protected void generateCommandWrapUp(StringBuilder command) {
        // The format written for the good outputs is taken from INPUT_FILES, or, when
        // INPUT_OUTPUT_FOTMAT is chosen, from the extension of the good files.
        command.append(((FileVariable) getVariable(OUTPUT_GOOD_FILES)).getFileFormatAsBashVar(getVariable(INPUT_FILES)));
        command.append(BashHelper.IF("[ -n \"" + getVariable(INPUT_OUTPUT_FOTMAT).$() + "\" ]",
                getVariable(OUTPUT_GOOD_FILES).getBashVarName() + "_format=\"${formatExt^^}\"\n"));
    }
}
