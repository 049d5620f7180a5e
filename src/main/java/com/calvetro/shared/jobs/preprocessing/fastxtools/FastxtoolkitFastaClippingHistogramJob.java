/*
 * Registers a workflow job that runs the configured FASTA clipping-histogram program once for each
 * selected file and writes one PNG per file. The constructor builds a JobDescriptor holding a
 * required file-list input and the job output folder, then passes it to initJobFromDesc.
 * generateCommand reads those same variables back by name to build the bash script. The script
 * declares the two bash variables, changes into the output folder, and loops over the input files.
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
 * FASTA Clipping Histogram: Create a Linker Clipping Information Histogram
 * <p>
 * Documentations: 1.http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_statistics_usage
 */
public class FastxtoolkitFastaClippingHistogramJob extends WorkflowJob {

    final private static String TITLE = "FASTXTOOLKIT: " + "FASTA Clipping Histogram";
    final private static String HELP = "FASTA Clipping Histogram: Create a Linker Clipping Information Histogram";
    final private static String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_statistics_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_statistics_usage" + "</a>";

    final public static String JOB_ID = "FASTX_Clipping_Histogram";
    final public static String JOB_NAME = TITLE;

    /**
     * Key under which the constructor registers the input files and under which generateCommand
     * reads them back, so both uses must stay the same.
     */
    private final static String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastaClippingHistogramJob() {
        this.jobName = TITLE;
        this.jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc(HELP);
        jobDesc.setRef(LINK);

        VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILE,
            VariableType.Files, VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVariableName("FASTA");
        jobDesc.addVariable(varFasta);

        VariableDescriptor outputfolderVar = createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Runs after every addVariable call, so the descriptor it receives already holds both the
        // input and the output-folder variables.
        initJobFromDesc(jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        final String progName = Constants.PIPELINE_FASXTOOLKIT_FASTA_CLIPPING_HISTOGRAM_EXE;

        // Variable definition in BASH
        command.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
        // Both declarations are appended before the cd line and the loop, because those later
        // lines refer to these variables.
        command.append(getVariable(INPUT_FASTA_FILE).getBashVarDecleration());

        // The cd comes first so the relative PNG name in the loop is written into the output
        // folder, while $_File keeps whatever path the input has.
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");

        // The base name is the file name without its last extension, so /data/s1.trim.fa gives
        // s1.trim.png in the job output folder.
        String forBody = "inptFileBaseName=$(hlp_baseName $_File);\n" + progName + " "
                + "$_File  $inptFileBaseName.png";

        // Passing "@" expands the whole file list, so forEachValue repeats forBody with _File
        // bound to each file in turn; this job appends no option string.
        command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
    }
}
