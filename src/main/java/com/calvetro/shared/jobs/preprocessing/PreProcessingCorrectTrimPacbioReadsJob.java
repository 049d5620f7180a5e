/*
 * Builds a bash script that runs canu's correct, trim and assemble stages on each PacBio FASTQ
 * input, then registers each input's trimmed reads as the job's output files. getJobCommand
 * connects data, checks validity, fixes the output folder and declares the folder, input and
 * output bash variables before calling generateCommand, whose script depends on those
 * declarations. Every stage writes into a folder named after the input's base name, and each later
 * stage reads the earlier stage's file from that folder.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

/**
 * Runs canu's correct, trim and assemble stages once per input file, with every stage writing into
 * the input file's own folder inside the job output folder.
 */
public class PreProcessingCorrectTrimPacbioReadsJob extends WorkflowJob {


    /**
     * JOB_ID is given to the JobDescriptor, and getJobCommand uses that descriptor's ID as the
     * output folder name.
     */
    public static final String JOB_ID = "correct_trim_pacbio";
    public static final String JOB_NAME = "Correct and Trim Pacbio";

    /**
     * The constant name differs from the ID it holds, "INPUT_FILES", and every getVariable lookup
     * here goes by that ID string.
     */
    private static final String INPUT_FASTQ_FILE = "INPUT_FILES";

    public PreProcessingCorrectTrimPacbioReadsJob() {

        jobName = JOB_NAME;

        jobDesc = new JobDescriptor(JOB_ID);
        jobDesc.setDesc("Correct and Trim Pacbio Reads");

        VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
        varFastaQ.isRequired = true;
        varFastaQ.setVariableName("FASTQ Files");
        varFastaQ.addAcceptedFileFormat("FASTQ",false,true);
        jobDesc.addVariable(varFastaQ);

        // The option's ID is "auto" while its shown name is Genome Size. It is required, and its
        // value follows the help message format, such as 4.6m.
        VariableDescriptor varOption = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        varOption.isRequired = true;
        varOption.setVariableName("Genome Size");
        varOption.setHelpMsg("Genome Size in the format <number>[g|m|k] ");
        varOption.setCommandParamater("-genomeSize");
        varOption.setCommandParamaterSep("=");
        jobDesc.addVariable(varOption);

        VariableDescriptor outputfolderVar = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(outputfolderVar);

        // Entries of this list are assigned by generateCommand's script, not read back from canu,
        // so they only name files canu is expected to have written.
        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor("OUTPUT_FILES", VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Output);
        varOutputFiles.setVariableName("Output Files");
        varOutputFiles.addAcceptedFileFormat("FASTQ",true,false);
        jobDesc.addVariable(varOutputFiles);

        initJobFromDesc(jobDesc);

    }

    @Override
    protected void generateCommand(StringBuilder command) {

        // -correct: generate corrected sequences
        // -trim   : generate trimmed corrected sequences
        // -assemble: generate assembly.

        String progName = "canu";

        // Working inside the output folder lets the relative read file paths below
        // resolve under the input file's -d folder canu writes to.
        command.append("cd " + getVariable(JOB_OUTPUT_FOLDER).$() + "\n");

        // The name loses its last extension, so "s1.subreads.fastq" gives the prefix "s1.subreads".
        String forBody = "inputBaseName=$(hlp_baseName $_File);\n";
        // Correction reads the raw file by its full path, but the two later stages take a path
        // relative to the output folder, which is why the cd above must run first.
        forBody += progName + " -correct " + getOptionParamaters() + " -d " + getVariable(JOB_OUTPUT_FOLDER).$() + "/$inputBaseName -p $inputBaseName  -pacbio-raw $_File \n";
        // Each stage consumes the previous stage's file from the same -d folder, so these three
        // lines must keep their order. For input s1.fastq, trim reads
        // s1/s1.correctedReads.fasta.gz and assemble reads s1/s1.trimmedReads.fasta.gz.
        forBody += progName + " -trim "  + getOptionParamaters() + " -d " + getVariable(JOB_OUTPUT_FOLDER).$() + "/$inputBaseName -p $inputBaseName  -pacbio-corrected  $inputBaseName/$inputBaseName.correctedReads.fasta.gz \n";
        forBody += progName + " -assemble "  + getOptionParamaters() + " -d " + getVariable(JOB_OUTPUT_FOLDER).$() + "/$inputBaseName -p $inputBaseName  -pacbio-corrected $inputBaseName/$inputBaseName.trimmedReads.fasta.gz \n ";

        command.append(BashHelper.forEachValue("_File",getVariable(INPUT_FASTQ_FILE).$("@"),forBody));

        // register output file names for both read columns of each input entry
        forBody = "inputFileBaseName=$(hlp_baseName " + getVariable(INPUT_FASTQ_FILE).$("0,$_i") + " );\n";
        // Column 0 of entry i is set to the trim stage's file, not the assembly. For example,
        // input /data/s1.fastq maps to <output folder>/s1/s1.trimmedReads.fasta.gz.
        forBody += getVariable("OUTPUT_FILES").getBashVarName("0,$_i") + "=" + getVariable(JOB_OUTPUT_FOLDER).$() + "/${inputFileBaseName}/${inputFileBaseName}.trimmedReads.fasta.gz\n";
        // Column 1 is only assigned when the entry has a second file, so entries with a single
        // file leave it unset.
        forBody += BashHelper.IF("-n \""+getVariable(INPUT_FASTQ_FILE).$("1,$_i")+"\"",
                "inputFileBaseName=$(hlp_baseName " + getVariable(INPUT_FASTQ_FILE).$("1,$_i") + " );\n"+
                        getVariable("OUTPUT_FILES").getBashVarName("1,$_i") + "=" + getVariable(JOB_OUTPUT_FOLDER).$() + "/${inputFileBaseName}/${inputFileBaseName}.trimmedReads.fasta.gz");
        command.append(BashHelper.forIndex("_i", ((FileVariable) getVariable(INPUT_FASTQ_FILE)).getCountAsBashVarName(), "_i++", forBody));

        // Returns to the home folder so the cd into the output folder does not carry over into
        // commands appended after this job.
        command.append("cd $HOME \n");
    }


    @Override
    public String getJobCommand() {

        String progName = "canu";

        // Data is connected before the validity check, so the check sees the connected values.
        autoConnentData();

        // Callers get null instead of a partial script when the job is not valid.
        if (!isValid())
            return (null);

        // set output folder var.
        String outputFolder = this.getJobDescID();
        // The output folder becomes the descriptor ID, resolved relative to the workflow's
        // INPUT_OUTPUT_FOLDER variable.
        getVariable(JOB_OUTPUT_FOLDER).setRelativeTo(getVariable(WorkflowJob.INPUT_OUTPUT_FOLDER));
        setValue(JOB_OUTPUT_FOLDER, outputFolder);

        StringBuilder command = new StringBuilder();

        // These declarations must come before generateCommand, whose script reads these bash
        // variables and assigns entries of OUTPUT_FILES.
        command.append(getVariable(JOB_OUTPUT_FOLDER).getBashVarDecleration());

        command.append(getVariable(INPUT_FASTQ_FILE).getBashVarDecleration());

        command.append(getVariable("OUTPUT_FILES").getBashVarDecleration());

        generateCommand(command);



        command.append("\n");

        return (command.toString());
    }
}
