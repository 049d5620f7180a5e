/*
 * Runs FastQC on each FASTQ, BAM or SAM input, stores each report zip in a folder named after the
 * input, and passes the inputs on unchanged as the job's output files. generateCommand first
 * creates the per-input folders and records the expected report paths in one batch, then runs
 * FastQC over the inputs in a parallel batch. getFilterCheckCommand then runs fastqcFilter.py on
 * those same report zips, using the thresholds from the Filters option group. It logs each check
 * result and sets a status variable when a check fails. generateCommandWrapUp copies the input
 * file formats onto the pass-through output list.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;

public class PreProcessingFASTAQCJob extends WorkflowJob {
    public final static String JOB_ID = "FASTQC";

    public final static String JOB_NAME = "FASTQC";

    public final static String INPUT_FILES = "INPUT_FILES";
    /**
     * This option carries --contaminants as its command parameter, so a set value can reach the
     * option string that generateCommand builds for FastQC.
     */
    public final static String OPTION_CONTAMINANTS_FILE = "OPTION_CONTAMINANTS_FILE";

    public final static String OUTPUT_FILES = "OUTPUT_FILES";

    /**
     * Holds one report zip path per input, assigned at run time by the script that generateCommand
     * builds.
     */
    public final static String OUTPUT_REPORT_FILES = "OUTPUT_REPORT_FILES";

    /**
     * Puts the filter thresholds under one group in the job descriptor.
     */
    private final static String GROUP_FILTERS = "Filters";
    /**
     * Filter option IDs. Q, QP, SC and GC are registered in the constructor and turned into the
     * -q, -qp, -sc and -gc flags in getFilterCheckCommand.
     */
    public final static String FILTER_OPT_Q = "Q_Filter";
    public final static String FILTER_OPT_QP = "QP_Filter";
    public final static String FILTER_OPT_SC = "SC_Filter";
    public final static String FILTER_OPT_GC = "GC_Filter";
    public final static String FILTER_OPT_OS = "OS_Filter";
    public final static String FILTER_OPT_AC = "AC_Filter";
    public final static String FILTER_OPT_KC = "KC_Filter";

    public PreProcessingFASTAQCJob() {

        jobName = JOB_NAME;

        jobDesc = new JobDescriptor(JOB_ID);

        jobDesc.setDesc("FASTQC: A quality control tool for high throughput sequence data.");
        jobDesc.setDesc("FastQC aims to provide a simple way to do some quality control checks on raw sequence data coming from " +
                "high throughput sequencing pipelines. It provides a modular set of analyses, which you can use to give " +
                "a quick impression of whether your data has any problems of which you should be aware before doing " +
                "any further analysis.");
        jobDesc.setRef("Online docs: <a href=\"http://www.bioinformatics.babraham.ac.uk/projects/fastqc/\">http://www.bioinformatics.babraham.ac.uk/projects/fastqc/</a>");


        VariableDescriptor var;

        var = VariableDescriptor.createDescriptorFor(INPUT_FILES, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Input);
        var.isRequired = true;
        var.setVariableName("Input File(s)");

        var.addAcceptedFileFormat("FASTQ",false,false);
        var.addAcceptedFileFormat("BAM",false,false);
        var.addAcceptedFileFormat("SAM",false,false);
        var.setHelpMsg("File could be BAM , FASTQ or SAM Formats");
        jobDesc.addVariable(var);

        var = VariableDescriptor.createDescriptorFor(OPTION_CONTAMINANTS_FILE,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        var.setVariableName("Contaminants file");
        var.setHelpMsg("Contaminants file Optional ");
        var.setCommandParamater("--contaminants");
        jobDesc.addVariable(var);


        // Per the help texts, Q and QP form a pair: QP percent of base positions must reach a
        // quality score of at least Q.
        VariableDescriptor filterOption = VariableDescriptor.createDescriptorFor(FILTER_OPT_Q, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        filterOption.setVariableGroup(GROUP_FILTERS);
        filterOption.setVariableName("Min Per base sequence quality Score - Q");
        filterOption.setHelpMsg("Min Per base sequence quality Score that should be in qp% of the positions");
        jobDesc.addVariable(filterOption);


        filterOption = VariableDescriptor.createDescriptorFor(FILTER_OPT_QP, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        filterOption.setVariableGroup(GROUP_FILTERS);
        filterOption.setVariableName("Percent of Positions with Q quality score - PQ ");
        filterOption.setHelpMsg("Percent of Positions QP that should have min qualty score of Q");
        jobDesc.addVariable(filterOption);


        filterOption = VariableDescriptor.createDescriptorFor(FILTER_OPT_SC, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        filterOption.setVariableGroup(GROUP_FILTERS);
        filterOption.setVariableName("Max deviation value for Per base sequence content - SC");
        filterOption.setHelpMsg("Per base sequence content for all nucleotides should not deviates around the mean in " +
                "any position more than SC");
        jobDesc.addVariable(filterOption);


        filterOption = VariableDescriptor.createDescriptorFor(FILTER_OPT_GC, VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        filterOption.setVariableGroup(GROUP_FILTERS);
        filterOption.setVariableName("Max GC content deviation - GC");
        filterOption.setHelpMsg("Per sequence GC content deviation from the theoretical distribution should be max " +
                "represent GC precent of the total sequences ");
        jobDesc.addVariable(filterOption);


        VariableDescriptor varOutputFolder = WorkflowJob.createJobOutputFolderVar();
        jobDesc.addVariable(varOutputFolder);

        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Output);
        varOutputFiles.setVariableName("Output Files");
        varOutputFiles.addAcceptedFileFormat("FASTQ",false,false);
        varOutputFiles.addAcceptedFileFormat("BAM",false,false);
        varOutputFiles.addAcceptedFileFormat("SAM",false,false);
        jobDesc.addVariable(varOutputFiles);

        varOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_REPORT_FILES, VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Output);
        varOutputFiles.setVariableName("Output Reports");
        // Report outputs are zips, matching the _fastqc.zip paths that generateCommand assigns.
        varOutputFiles.addAcceptedFileFormat("ZIP");
        jobDesc.addVariable(varOutputFiles);

        initJobFromDesc(jobDesc);

        // input files are passed through unchanged as output files
        addVariableMap(OUTPUT_FILES, getVariable(INPUT_FILES));
    }

    @Override
    protected void generateCommand(StringBuilder command) {
        String parsedOptions = getOptionParamatersStrAs$();


        // Both batches below build their commands from the outputFolder and cmdPart1 shell
        // variables set here, so these lines must come first.
        command.append("outputFolder=\"" + getVariable(JOB_OUTPUT_FOLDER).$() + "\"\n");
         command.append("cmdPart1=\"" + Constants.PIPELINE_FASTQC_PATH+" "+parsedOptions+" \"\n");


         // create a report folder per input file and register the expected report zip
         command.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FILES),
                 "fileDirName=\"${outputFolder}/${inputFileBaseName}\" \n" +
                         "[ -d  \"${fileDirName}\" ] || mkdir \"${fileDirName}\" \n"+
                         getVariable(OUTPUT_REPORT_FILES).getBashVarName("$_p,$_i")+"=\"${fileDirName}/${inputFileBaseName}_fastqc.zip\" \n",true));

        // FastQC runs one call per input in parallel. The --outdir folders already exist because
        // the earlier batch created them. fileDirName is set again because it was assigned inside
        // the other batch's body. Both bodies use inputFileBaseName, _inputFile, _p and _i without
        // setting them, so they depend on the batch helpers to supply these.
        command.append(
                BashHelper.BatcherParallel((FileListVariable) getVariable(INPUT_FILES),
                                           "fileDirName=\"${outputFolder}/${inputFileBaseName}\" \n"+
                                           "$cmdPart1 --outdir \"${fileDirName}\" ${_inputFile} "));

    }

    @Override
    protected String getFilterCheckCommand() {

        // A failed check sets the status to Fail when the job runs inside a parent, and only to
        // Warning when it has no parent.
        String checkLevel =  Tracking.TrackCheckLevels.Fail.toString();
        if(getParent() == null)
            checkLevel = Tracking.TrackCheckLevels.Warning.toString();

        // The filter flags are assembled in bash at run time, and empty filter values are skipped.
        // For Q=20, QP=90 with SC and GC empty, the options hold -q 20 -qp 90, and the echo writes
        // them to the log.
        String filterOption = "qcFilterOption=\" \"\n";
        filterOption += "[ -n \""+getVariable(FILTER_OPT_Q).$()+"\" ] && "+
                "qcFilterOption=\"${qcFilterOption}  -q "+getVariable(FILTER_OPT_Q).$()+" \" \n";
        filterOption += "[ -n \""+getVariable(FILTER_OPT_QP).$()+"\" ] && "+
                "qcFilterOption=\"${qcFilterOption}  -qp "+getVariable(FILTER_OPT_QP).$()+" \" \n";
        filterOption += "[ -n \""+getVariable(FILTER_OPT_SC).$()+"\" ] && "+
                "qcFilterOption=\"${qcFilterOption}  -sc "+getVariable(FILTER_OPT_SC).$()+" \" \n";
        filterOption += "[ -n \""+getVariable(FILTER_OPT_GC).$()+"\" ] && "+
                "qcFilterOption=\"${qcFilterOption}  -gc "+getVariable(FILTER_OPT_GC).$()+" \" \n";
        filterOption += "echo \"${qcFilterOption}\" \n";

        // This variable is only assigned on a Fail line, so it keeps whatever value it already had
        // when every check passes.
        String statusVar = "_g_filter_status";
        String cmdCheck = "";
        cmdCheck += filterOption + "\n";
        // For each input the report path is rebuilt as <output folder>/<base>/<base>_fastqc.zip,
        // the same layout generateCommand gives the report files. In the script's output, a line
        // with nothing after '=' only records a file name. A line such as Q=Fail is logged as a
        // filter check on that input with status Fail and sets the status variable to checkLevel.
        cmdCheck +=BashHelper.forEachValue("_File", getVariable(INPUT_FILES).$("@"),
                "inputFileBaseName=" + BashHelper.getBaseName("_File") +"\n"+
                         "filter=$( fastqcFilter.py  " +
                         "  \""+getVariable(JOB_OUTPUT_FOLDER).$()+"/$inputFileBaseName/$inputFileBaseName\"_fastqc.zip " +
                         "  ${qcFilterOption} -v)\n"+
                         "filter=${filter//%/%%}\n"+ // escape % so printf does not treat it as a format
                         "printf \"$filter\\n\"\n"+
                         // split each result line on '=' and track the checks that carry a status
                         BashHelper.forEachValue("_line","${filter}",
                                   "IFS=\"=\" read -r -a fres <<< \"$_line\"\n"+
                                    "[ -z ${fres[1]} ] &&  fileName=${fres[0]}"+
                                    "  || { \n"+
                                    Tracking.trackLogCheck("${_File}","${fres[0]}", Tracking.TrackCheckType.Filter,"${fres[1]}", "${fres[1]}")+
                                    BashHelper.IF(" \"${fres[1]}\" = \"Fail\" ",BashHelper.assign(statusVar,checkLevel))+
                                    "}\n"));

        // The returned script assumes the report zips written by generateCommand's script already
        // exist when it runs.
        return cmdCheck;
    }

    @Override
    protected void generateCommandWrapUp(StringBuilder builder) {
        // Output formats are taken from the input variable, matching the constructor's mapping of
        // OUTPUT_FILES to INPUT_FILES.
        builder.append(((FileVariable) getVariable(OUTPUT_FILES)).getFileFormatAsBashVar(getVariable(INPUT_FILES)));
    }
}
