/*
 * Defines a workflow job that plots one quality box-plot PNG for each selected stats file with the
 * configured quality-chart program. The constructor registers a required file-list input (the
 * stats files named in its help message), an optional -t title and the output folder, then calls
 * initJobFromDesc. generateCommand changes into the output folder and emits a bash loop that runs
 * the program per file, naming each chart after its input.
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
 * FASTQ Quality Chart: Solexa-Quality BoxPlot plotter
 * <p>
 * Documentations: 1.http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_quality_boxplot_usage
 */
public class FastxtoolkitFastqQualityChartJob extends WorkflowJob {

    final private static String TITLE = "FASTXTOOLKIT: " + "FASTQ Quality Chart";
    final private static String HELP = "FASTQ Quality Chart: Solexa-Quality BoxPlot plotter";
    final private static String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_quality_boxplot_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fastq_quality_boxplot_usage"
            + "</a>";

    final public static String JOB_ID = "FASTX_Quality_Chart";
    final public static String JOB_NAME = TITLE;

    /**
     * Key for the stats-file input, shown to the user as Stats Files, and used again by
     * generateCommand to read the list.
     */
    private final static String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastqQualityChartJob() {
        this.jobName = TITLE;
        this.jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc(HELP);
        jobDesc.setRef(LINK);

        VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILE,
            VariableType.Files, VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVariableName("Stats Files");
        varFasta.setHelpMsg("FASTQ Quality Chart requires stats files generated with FASTQ/A Quality Stats tool");
        jobDesc.addVariable(varFasta);

        // String option passed with -t; because forBody is built once, the same title is plotted
        // on every chart in a run.
        VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.String,
            VariableRole.Option);
        varOption.setVariableName("Title will be plotted on the graph.");
        varOption.setCommandParamater("-t");
        varOption.setHelpMsg("Title (usually the solexa file name) - will be plotted on the graph.");
        jobDesc.addVariable(varOption);

        VariableDescriptor outputfolderVar = createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Runs after all four variables are added, so the descriptor is complete when it is passed
        // to initJobFromDesc.
        initJobFromDesc(jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        final String progName = Constants.PIPELINE_FASXTOOLKIT_FASTQ_QUALITY_CHART_EXE;

        // Relative PNG names are written into the job output folder because of this cd.
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");

        // Each PNG is named after its stats file without the last extension.
        String forBody = "inptFileBaseName=$(hlp_baseName $_File);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" + progName + " " + "-i $_File  -o $inptFileBaseName.png "
                + getOptionParamaters();

        // forEachValue binds _File to each stats file in turn and repeats the body for each.
        command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
    }
}
