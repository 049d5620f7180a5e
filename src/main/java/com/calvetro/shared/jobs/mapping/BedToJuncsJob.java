/*
 * Declares a workflow job that converts junction BED files into .juncs files by running
 * bed_to_juncs once per input file. The constructor sets the job's name, description and citation.
 * createInputs registers a required input Files variable and createOutputs a required output Files
 * variable. generateCommand looks both up again by the same keys and passes them to the batch
 * helper, which fills the output array with one path per input and emits the redirected command.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class BedToJuncsJob extends ISWFJob {

    /**
     * Passed to the base constructor, and again as the last argument of the batch helper call in
     * generateCommand.
     */
    public static final String JOB_ID = "bed_to_juncs";
    public static final String JOB_NAME = "Bed to junctions";

    public final static String OUTPUT_JUNCS_FILES = "OUTPUT_JUNCS_FILES";

    public BedToJuncsJob() {
        super(JOB_ID, JOB_NAME);

        jobDesc.setDesc("bed to juncs script : is a tophat component to convert junctions in BED format produced by TopHat to the internal .juncs format for re-use with future runs.\n" +
                "In which the Junctions are specified one per line, in a tab-delimited format.\n" +
                "Records look like:\n" +
                "<chrom> <left> <right> <+/->");

        jobDesc.addPublication(new Publication().setTitle("Kim D, Pertea G, Trapnell C, Pimentel H, Kelley R and Salzberg SL. 2013. \"TopHat2: Accurate Alignment of Transcriptomes in the Presence of Insertions, Deletions and Gene Fusions.\" Genome Biology 14 (4): R36")
                .setDOI("doi:10.1186/gb-2013-14-4-r36").setPubmed("23618408"));
    }

    @Override
    protected void createInputs() {

        // This key is a literal that is repeated in generateCommand; the two must stay equal or
        // the lookup there stops finding this variable.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_FILES",
                VariableType.Files, VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input junctions bed file");
        varReadInputFile.setHelpMsg("Input junctions bed file, this files are an output from Tophat tools.");
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {

        VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_JUNCS_FILES, VariableType.Files, VariableRole.Output);
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Output Juncs File");
        bamOutputFile.setHelpMsg("Output Juncs File");
        jobDesc.addVariable(bamOutputFile);
    }

    @Override
    protected void createOptions() {
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder cmd) {
        String cmdPrefix = "bed_to_juncs";
        FilesVariable inputBamFilesVar = (FilesVariable) getVariable("INPUT_FILES");
        FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_JUNCS_FILES);

        // Sets the shell variable _ext before the batch block, so the output path template below
        // expands ${_ext} to juncs.
        cmd.append(st("_ext=\"juncs\""));

        // For each input file, one path is appended to the output array. The program then reads
        // that file on standard input, with standard output redirected to the output entry at
        // index ${_i}. An input whose base name is sample gives ${outputFolder}/sample.juncs.
        cmd.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.${_ext}")),
                cmdPrefix + getOptionParamatersStrAs$() + " < ${_inputFile}  > " + outputBamFilesVar.$("${_i}"),
                JOB_ID));
    }
}
