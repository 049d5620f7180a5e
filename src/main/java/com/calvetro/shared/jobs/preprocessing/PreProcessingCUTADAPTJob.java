package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;

/**
 * Trims adapters (and optionally low-quality ends) from FASTQ reads with cutadapt, one run per
 * library. Single files are trimmed with -a only; pairs with -a on mate 1 and -A on mate 2, and
 * stay pairs in OUTPUT_FILES.
 */
public class PreProcessingCUTADAPTJob extends WorkflowJob {

    public static final String JOB_ID = "CUTADAPT";
    public static final String JOB_NAME = "CUTADAPT";

    public static final String INPUT_FILES = "INPUT_FILES";
    public static final String OUTPUT_FILES = "OUTPUT_FILES";
    public static final String OPTION_ADAPTER = "OPTION_ADAPTER";
    public static final String OPTION_ADAPTER_MATE2 = "OPTION_ADAPTER_MATE2";
    public static final String OPTION_MIN_LENGTH = "OPTION_MIN_LENGTH";
    public static final String OPTION_QUALITY_CUTOFF = "OPTION_QUALITY_CUTOFF";

    /** The 3' adapter start shared by the Illumina TruSeq adapters of both mates. */
    public static final String ILLUMINA_ADAPTER = "AGATCGGAAGAGC";

    public PreProcessingCUTADAPTJob() {
        jobName = JOB_NAME;
        jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc("Cutadapt finds and removes adapter sequences, primers, poly-A tails and other types of unwanted sequence from high-throughput sequencing reads.");
        jobDesc.addPublication(new Publication().setAuthors("Martin M.")
                .setTitle("Cutadapt removes adapter sequences from high-throughput sequencing reads")
                .setJournal("EMBnet.journal").setVolume(17).setIssue(1).setYear(2011).setPages("10-12")
                .setDOI("10.14806/ej.17.1.200"));
        jobDesc.addLink(new JobLink().setTitle("Cutadapt").setUrl("https://cutadapt.readthedocs.io/")
                .setType(JobLink.LinkType.Manual));

        VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_FILES, VariableType.FileList, VariableRole.Input);
        varInputFiles.isRequired = true;
        varInputFiles.setVariableName("Input Files");
        varInputFiles.setHelpMsg("FASTQ files to trim, single files or pairs of mates.");
        varInputFiles.addAcceptedFileFormat("FASTQ", true, true);
        jobDesc.addVariable(varInputFiles);

        VariableDescriptor varOption = VariableDescriptor.createDescriptorFor(OPTION_ADAPTER, VariableType.String, VariableRole.Option);
        varOption.setVariableName("3' adapter");
        varOption.setCommandParamater("-a");
        varOption.setDefaultValue(ILLUMINA_ADAPTER);
        varOption.setHelpMsg("Sequence of the adapter ligated to the 3' end of the reads (of mate 1 for pairs). Default: " + ILLUMINA_ADAPTER + " (Illumina TruSeq).");
        jobDesc.addVariable(varOption);

        // cutadapt refuses -A for single-end input, and every option with a switch goes into the
        // shared option string. The switch is therefore only the alternative one, so that
        // getVariableByCMDSwitch("-A") finds the variable, and generateCommand adds "-A" to the
        // paired runs itself.
        varOption = VariableDescriptor.createDescriptorFor(OPTION_ADAPTER_MATE2, VariableType.String, VariableRole.Option);
        varOption.setVariableName("3' adapter of mate 2");
        varOption.setCommandParamaterAlt("-A");
        varOption.setDefaultValue(ILLUMINA_ADAPTER);
        varOption.setHelpMsg("Sequence of the 3' adapter of mate 2, used for paired libraries only. Empty: mate 2 is not adapter-trimmed. Default: " + ILLUMINA_ADAPTER + ".");
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor(OPTION_MIN_LENGTH, VariableType.Int, VariableRole.Option);
        varOption.setVariableName("Minimum length");
        varOption.setCommandParamater("--minimum-length");
        varOption.setHelpMsg("Discard reads shorter than this after trimming (for pairs: when either mate is shorter).");
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor(OPTION_QUALITY_CUTOFF, VariableType.Int, VariableRole.Option);
        varOption.setVariableName("Quality cutoff");
        varOption.setCommandParamater("-q");
        varOption.setHelpMsg("Trim low-quality bases from the 3' end of each read before adapter removal (Phred score).");
        jobDesc.addVariable(varOption);

        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, VariableType.FileList, VariableRole.Output);
        varOutputFiles.setVariableName("Output Files");
        varOutputFiles.setHelpMsg("Trimmed FASTQ files, pairs kept as pairs.");
        varOutputFiles.addAcceptedFileFormat("FASTQ", true, true);
        jobDesc.addVariable(varOutputFiles);

        jobDesc.addVariable(createJobOutputFolderVar());

        initJobFromDesc(jobDesc);
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        FileListVariable inputFiles = (FileListVariable) getVariable(INPUT_FILES);
        FileListVariable outputFiles = (FileListVariable) getVariable(OUTPUT_FILES);
        command.append("outputFolder=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "\"\n");
        command.append("_adapter2=\"\"\n");
        command.append(BashHelper.IF("[ -n \"" + getVariable(OPTION_ADAPTER_MATE2).$() + "\" ]",
                "_adapter2=\"-A " + getVariable(OPTION_ADAPTER_MATE2).$() + "\"\n"));

        // Naming pass: each trimmed file keeps the base name of its input, and mate 2 its own
        // index, so a pair stays a pair for the next job.
        command.append(BashHelper.Batcher_noLog(inputFiles, "",
                "",
                outputFiles.getBashVarName("1,$_i") + "=\"${outputFolder}/${inputFile2BaseName}.fastq\"\n",
                outputFiles.getBashVarName("0,$_i") + "=\"${outputFolder}/${inputFile1BaseName}.fastq\"\n",
                true));

        // ${_adapter2} is left unquoted so that it splits into the switch and the sequence. The
        // report of each run goes to its own file instead of the interleaved output.
        String report = " > \"${outputFolder}/${inputFile1BaseName}_cutadapt_report.txt\"\n";
        command.append(BashHelper.BatcherParallelSingleton(inputFiles, "",
                BashHelper.echo("Running cutadapt for : ${_inputFile1}")
                        + "cutadapt" + getOptionParamatersStrAs$() + "-o \"" + outputFiles.$("0,$_i") + "\" \"${_inputFile1}\"" + report,
                BashHelper.echo("Running cutadapt for : ${_inputFile1},${_inputFile2}")
                        + "cutadapt" + getOptionParamatersStrAs$() + "${_adapter2} -o \"" + outputFiles.$("0,$_i") + "\" -p \"" + outputFiles.$("1,$_i")
                        + "\" \"${_inputFile1}\" \"${_inputFile2}\"" + report));
    }

    @Override
    protected void generateCommandWrapUp(StringBuilder command) {
        command.append(((FileVariable) getVariable(OUTPUT_FILES)).getFileFormatAsBashVar(getVariable(INPUT_FILES)));
    }
}
