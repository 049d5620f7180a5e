/*
 * Defines a workflow job that reformats each selected FASTA file with the configured formatter
 * program and writes the result under the same name in the job output folder. The constructor
 * registers a required file-list input, three optional settings (line width -w and the -t and -e
 * switches) and the output folder, then calls initJobFromDesc. generateCommand changes into the
 * output folder and emits a bash loop. The loop derives each output name from the input path and
 * appends the option string from getOptionParamaters.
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
 * FASTA Formatter: Format FASTA files
 * <p>
 * Documentations: 1.http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fasta_formatter_usage
 */
public class FastxtoolkitFastaFormatterJob extends WorkflowJob {

    final private static String TITLE = "FASTXTOOLKIT: " + "FASTA Formatter";
    final private static String HELP = "FASTA Formatter: Format FASTA files";
    final private static String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fasta_formatter_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fasta_formatter_usage" + "</a>";

    final public static String JOB_ID = "FASTX_FASTA_Formatter";
    final public static String JOB_NAME = TITLE;

    /**
     * Key shared by the constructor, which registers the file list under it, and generateCommand,
     * which reads the list back with it.
     */
    private final static String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastaFormatterJob() {
        this.jobName = TITLE;
        this.jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc(HELP);
        jobDesc.setRef(LINK);

        VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILE,
            VariableType.Files, VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVariableName("FASTA");
        jobDesc.addVariable(varFasta);

        // Int setting passed with -w; its help text states that zero, the default, leaves each
        // sequence on a single line.
        VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Int,
            VariableRole.Option);
        varOption.setVariableName("Max. sequence line width for output FASTA file");
        varOption.setCommandParamater("-w");
        varOption.setHelpMsg("max. sequence line width for output FASTA file. When ZERO (the default), sequence lines will NOT be wrapped - all nucleotides of each sequences will appear on a single line (good for scripting)");
        jobDesc.addVariable(varOption);

        // This -t setting and the -e setting below are Checked rather than Int, so they are
        // switches that carry no number.
        varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOption.setVariableName("Output tabulated format (instead of FASTA format)");
        varOption.setCommandParamater("-t");
        varOption.setHelpMsg("Sequence-Identifiers will be on first column, Nucleotides will appear on second column (as single line).");
        jobDesc.addVariable(varOption);

        varOption = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
        varOption.setVariableName("Output empty sequences (default is to discard them)");
        varOption.setCommandParamater("-e");
        varOption
            .setHelpMsg("Empty sequences are ones who have only a sequence identifier, but not actual nucleotides.");
        jobDesc.addVariable(varOption);

        VariableDescriptor outputfolderVar = createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Called only after all five variables are added (the input, the three settings and the
        // output folder), so none is missing from the descriptor.
        initJobFromDesc(jobDesc);
    }

    @Override
    public void generateCommand(StringBuilder command) {
        final String progName = Constants.PIPELINE_FASXTOOLKIT_FASTA_FORMATTER_EXE;

        // This job emits no bash variable declarations, so the output folder is expanded directly
        // into the cd line; relative output names then land in that folder.
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");

        // The base name is the file name without its last extension and the extension is the text
        // after the last dot. For example, /data/s1.trim.fa gives s1.trim.fa. rev/cut/rev picks the last field
        // because cut cannot count fields from the end.
        String forBody = "inptFileBaseName=$(hlp_baseName $_File);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" + progName + " " + "-i $_File  -o $inptFileBaseName.$inptFileExt "
                + getOptionParamaters();

        // forBody is built once, so every file in the list gets the same -w, -t and -e settings.
        command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
    }
}
