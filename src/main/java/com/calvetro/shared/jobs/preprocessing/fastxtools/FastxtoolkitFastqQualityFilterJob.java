/*
 * Defines a workflow job that filters reads in each selected FASTQ file by quality with the
 * configured filter program and writes the kept reads under the same name in the job output
 * folder. The constructor registers a required file-list input, two Int settings (-q and -p) and
 * the output folder, then calls initJobFromDesc. generateCommand changes into the output folder
 * and emits a bash loop over the files. In each run the fixed -Q33 flag comes first, then -i, -o
 * and the options from getOptionParamaters.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

/**
 * FASTQ Quality Filter: Filter FASTQ files
 * <p>
 * Documentations: 1.http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_quality_filter_usage
 */
public class FastxtoolkitFastqQualityFilterJob extends WorkflowJob {

    final private static String TITLE = "FASTXTOOLKIT: " + "FASTQ Quality Filter";
    final private static String HELP = "FASTQ Quality Filter: Filter FASTQ files";
    final private static String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_quality_filter_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_quality_filter_usage"
            + "</a>";

    final public static String JOB_ID = "FASTX_Quality_Filter";
    final public static String JOB_NAME = TITLE;

    private final static String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastqQualityFilterJob() {
        this.jobName = TITLE;
        this.jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc(HELP);
        jobDesc.setRef(LINK);

        VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILE,
            VariableType.Files, VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVariableName("FASTQ");
        jobDesc.addVariable(varFasta);

        // Int setting passed with -q, giving the quality threshold that the -p percentage below is
        // measured against.
        VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Int,
            VariableRole.Option);
        varOption.setVariableName("Minimum quality score");
        varOption.setCommandParamater("-q");
        varOption.setHelpMsg("Minimum quality score to keep");
        jobDesc.addVariable(varOption);

        // Int setting passed with -p; for example, -q 20 -p 80 keeps a read only if at least 80
        // percent of its bases score 20 or more.
        varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
        varOption.setVariableName("Minimum percent of bases that must have the Minimum quality score");
        varOption.setCommandParamater("-p");
        varOption.setHelpMsg("Minimum percent of bases that must have [-q] quality");
        jobDesc.addVariable(varOption);

        VariableDescriptor outputfolderVar = createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Runs after all four variables are added, so the descriptor already holds the input, both
        // settings and the output folder.
        initJobFromDesc(jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        // -Q33 is part of progName rather than a user option, so every run uses it and it cannot
        // be turned off from the job settings.
        final String progName = Constants.PIPELINE_FASXTOOLKIT_FASTQ_QUALITY_FILTER_EXE + " -Q33 ";

        // The cd makes the relative -o name resolve inside the job output folder.
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");

        // For example, /data/s1.trim.fastq is filtered into s1.trim.fastq. getOptionParamaters()
        // appends the -q and -p values after -i and -o.
        String forBody = "inptFileBaseName=$(hlp_baseName $_File);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" + progName + " " + "-i $_File  -o $inptFileBaseName.$inptFileExt "
                + getOptionParamaters();

        // forBody is built once, so each file in the list is filtered with the same -q and -p
        // values.
        command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
    }
}
