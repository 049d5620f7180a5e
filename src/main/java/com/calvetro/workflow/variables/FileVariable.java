package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A file or folder variable. Its file format, such as FASTQ, travels beside it in bash as
 * NAME_format.
 */
public class FileVariable extends JobVariable {

    protected String fileFormat = "";
    protected boolean pairedFiles;

    @Override
    public void init(WorkflowJob job, VariableDescriptor desc, String key) {
        super.init(job, desc, key);
        if (!desc.getAcceptedFormats().isEmpty()) {
            fileFormat = desc.getAcceptedFormats().get(0);
            pairedFiles = desc.getAcceptedPaired().get(0);
        }
    }

    public boolean getIsPairedFiles() {
        return pairedFiles;
    }

    public String getFileFormat() { return fileFormat; }
    public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }

    public String getFormatAsBashVarName() {
        return "${" + getBashVarName() + "_format}";
    }

    /** The bash line that gives this variable the file format of source. */
    public String getFileFormatAsBashVar(JobVariable source) {
        return getBashVarName() + "_format=\"${" + source.getBashVarName() + "_format}\"\n";
    }

    /** The file format, as set in Java. */
    @Override
    public String getPropertiesAsBashVar() {
        return getBashVarName() + "_format=" + quote(fileFormat) + "\n";
    }

    /** The number of entries, as a bash expansion. */
    public String getCountAsBashVarName() {
        return "$(hlp_count " + getBashVarName() + ")";
    }

    @Override
    public String getBashVarDecleration() {
        if (mappedFrom instanceof FileVariable) {
            return getBashVarName() + "=\"" + mappedFrom.$() + "\"\n" + getFileFormatAsBashVar(mappedFrom);
        }
        return super.getBashVarDecleration() + getPropertiesAsBashVar();
    }
}
