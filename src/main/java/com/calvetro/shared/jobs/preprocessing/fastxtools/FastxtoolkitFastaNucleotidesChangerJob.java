/*
 * Defines a workflow job that converts each selected FASTA file between DNA and RNA with the
 * configured nucleotide-changer program. The constructor registers a required file-list input, a
 * required mode selection and the output folder, then calls initJobFromDesc. generateCommand
 * changes into the output folder and emits a bash loop that runs the program once per file. The
 * mode flag is appended through getOptionParamaters.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

/**
 * FASTA Nucleotides Changer: Change DNA-to-RNA or RNA-to-DNA in FASTA files
 * <p>
 * Documentations: 1.http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fasta_nucleotide_changer_usage
 */
public class FastxtoolkitFastaNucleotidesChangerJob extends WorkflowJob {

    final private static String TITLE = "FASTXTOOLKIT: " + "FASTA Nucleotides Changer";
    final private static String HELP = "FASTA Nucleotides Changer: Change DNA-to-RNA or RNA-to-DNA in FASTA files";
    final private static String LINK = "Online docs: <a href=\"http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fasta_nucleotide_changer_usage\">"
            + "http://hannonlab.cshl.edu/fastx_toolkit/commandline.html#fasta_nucleotide_changer_usage"
            + "</a>";

    final public static String JOB_ID = "FASTX_Nucleotides_Changer";
    final public static String JOB_NAME = TITLE;

    /**
     * Key that ties the input registered in the constructor to the lookup in generateCommand.
     */
    private final static String INPUT_FASTA_FILE = "INPUT_FASTA_FILE";

    public FastxtoolkitFastaNucleotidesChangerJob() {
        this.jobName = TITLE;
        this.jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc(HELP);
        jobDesc.setRef(LINK);

        VariableDescriptor varFasta = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILE,
            VariableType.Files, VariableRole.Input);
        varFasta.isRequired = true;
        varFasta.setVariableName("FASTA");
        jobDesc.addVariable(varFasta);

        // The user picks one mode from a list, and each choice carries its own flag: -r for
        // DNA-to-RNA or -d for RNA-to-DNA.
        SelectionListVariableDescriptor varOption = VariableDescriptor.SelectionList("auto", VariableRole.Option);
        // Marked required so that a mode is always chosen.
        varOption.isRequired = true;
        varOption.setVariableName("Change Mode");
        // The command parameter is a single space; the actual flag comes from the chosen value
        // added below.
        varOption.setCommandParamater(" ");
        varOption.addOptionValue("DNA-to-RNA", "-r", "DNA-to-RNA mode - change T's into U's");
        varOption.addOptionValue("RNA-to-DNA", "-d", "RNA-to-DNA mode - change U's into T's");
        varOption.setHelpMsg("Change Mode");
        jobDesc.addVariable(varOption);

        VariableDescriptor outputfolderVar = createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        initJobFromDesc(jobDesc);
    }

    /**
     * Runs the nucleotide changer once per input file. /data/s1.trim.fa becomes s1.trim.fa in the job
     * output folder, converted in the chosen mode.
     */
    @Override
    public void generateCommand(StringBuilder command) {
        final String progName = Constants.PIPELINE_FASXTOOLKIT_FASTA_NUCLEOTIDES_CHANGER_EXE;

        // The cd puts the relative -o names in the job output folder; -i still uses the file's own
        // path.
        command.append("cd " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");

        // For /data/s1.trim.fa, rev gives af.mirt.1s/atad/, cut keeps the first field af, and the
        // second rev restores fa, so the output is s1.trim.fa.
        String forBody = "inptFileBaseName=$(hlp_baseName $_File);\n"
                + "inptFileExt=`rev <<< \"$_File\" | cut -d. -f1 | rev`;\n" + progName + " " + "-i $_File  -o $inptFileBaseName.$inptFileExt "
                + getOptionParamaters();

        // The loop runs forBody once for each file, and every file is converted in the same mode
        // because forBody is built only once.
        command.append(BashHelper.forEachValue("_File", getVariable(INPUT_FASTA_FILE).$("@"), forBody));
    }
}
