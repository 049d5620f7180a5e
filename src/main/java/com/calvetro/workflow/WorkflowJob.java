package com.calvetro.workflow;

import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.ListJobVariable;
import com.calvetro.workflow.variables.StringsJobVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A job: variables made from its descriptor, and the bash script that runs its tool over them.
 * Subclasses describe the variables and write the command in generateCommand.
 */
public class WorkflowJob {

    public static final String JOB_OUTPUT_FOLDER = "JOB_OUTPUT_FOLDER";
    public static final String INPUT_OUTPUT_FOLDER = "INPUT_OUTPUT_FOLDER";

    protected JobDescriptor jobDesc;
    protected String jobName;
    protected String jobId;
    protected Map<String, JobVariable> variables = new LinkedHashMap<>();
    protected Workflow parent;
    protected List<String> validationErrors = new ArrayList<>();

    public static VariableDescriptor createJobOutputFolderVar() {
        VariableDescriptor folder = VariableDescriptor.createDescriptorFor(JOB_OUTPUT_FOLDER, VariableType.Folder, VariableRole.Output);
        folder.setVariableName("Job output folder");
        return folder;
    }

    public void initJobFromDesc(JobDescriptor desc) {
        initJobFromDesc(desc, true, true, true);
    }

    /**
     * Turns the descriptors into job variables with their defaults. Keys that are "auto", null or
     * already taken get a number, and every job gets the INPUT_OUTPUT_FOLDER variable.
     */
    public void initJobFromDesc(JobDescriptor desc, boolean withInputs, boolean withOptions, boolean withOutputs) {
        jobDesc = desc;
        if (jobId == null) {
            jobId = desc.jobId;
        }
        List<VariableDescriptor> descriptors = new ArrayList<>(desc.getVariables());
        if (desc.getVariableDescById(INPUT_OUTPUT_FOLDER) == null) {
            descriptors.add(VariableDescriptor.createDescriptorFor(INPUT_OUTPUT_FOLDER, VariableType.Folder, VariableRole.Input));
        }
        for (VariableDescriptor variableDesc : descriptors) {
            String key = variableDesc.getKey();
            if (key == null || key.equals("auto") || variables.containsKey(key)) {
                key = key + "_" + variables.size();
            }
            JobVariable variable = createVariable(variableDesc);
            variable.init(this, variableDesc, key);
            variables.put(key, variable);
        }
    }

    private static JobVariable createVariable(VariableDescriptor desc) {
        if (desc instanceof SelectionListVariableDescriptor) {
            return new ListJobVariable();
        }
        switch (desc.getType()) {
            case FileList: return new FileListVariable();
            case Files: case Folders: return new FilesVariable();
            case File: case Folder: return new FileVariable();
            case Strings: return new StringsJobVariable();
            default: return new JobVariable();
        }
    }

    public JobVariable getVariable(String key) {
        return variables.get(key);
    }

    /** The variable whose command switch, or its alternative, is cmdSwitch, or null. */
    public JobVariable getVariableByCMDSwitch(String cmdSwitch) {
        for (JobVariable variable : variables.values()) {
            VariableDescriptor desc = variable.getDescriptor();
            if (cmdSwitch.trim().equals(desc.getCommandParamater().trim()) || cmdSwitch.trim().equals(desc.getCommandParamaterAlt().trim())) {
                return variable;
            }
        }
        return null;
    }

    public void setValueByCMDSwitch(String cmdSwitch, String value) {
        setValue(getVariableByCMDSwitch(cmdSwitch).getKey(), value);
    }

    /** Stores a value: notifyVarValueChanging may rewrite it, then notifyVarValueChanged is told. */
    public void setValue(String key, String value) {
        JobVariable variable = getVariable(key);
        if (variable == null) {
            throw new IllegalArgumentException("Job " + getJobID() + " has no variable " + key);
        }
        String newValue = notifyVarValueChanging(key, value);
        variable.setValue(newValue);
        notifyVarValueChanged(key, variable.getValue());
    }

    public String getValue(String key) {
        return getVariable(key).getValue();
    }

    public String notifyVarValueChanging(String key, String newValue) {
        return newValue;
    }

    public boolean notifyVarValueChanged(String key, String value) {
        return true;
    }

    /** The target variable takes the value of source when the script runs. */
    public void addVariableMap(String targetKey, JobVariable source) {
        getVariable(targetKey).setMappedFrom(source);
    }

    /** Inputs are connected when a workflow adds its mappings, so nothing is left to connect here. */
    public void autoConnentData() {
    }

    /** A required, enabled input or option without a value makes the job invalid. */
    public boolean isValid() {
        validationErrors.clear();
        for (JobVariable variable : variables.values()) {
            VariableRole role = variable.getDescriptor().getRole();
            if (variable.isEnabled() && variable.isRequired() && !variable.hasValue()
                    && role != VariableRole.Output && role != VariableRole.Internal) {
                validationErrors.add("Job " + getJobID() + ": " + variable.getLabel() + " is required.");
            }
        }
        return validationErrors.isEmpty();
    }

    public List<String> getValidationErrors() {
        return validationErrors;
    }

    public boolean validateEqualNumberOfFiles(String keyA, String keyB) {
        return validateEqualNumberOfFiles(keyA, keyB, -1);
    }

    /** Both lists hold as many entries, or the second holds exactly allowedCount. */
    public boolean validateEqualNumberOfFiles(String keyA, String keyB, int allowedCount) {
        JobVariable a = getVariable(keyA);
        JobVariable b = getVariable(keyB);
        if (a.getMappedFrom() != null || b.getMappedFrom() != null) {
            return true;
        }
        int countA = a.numberOfLines(a.getValue());
        int countB = b.numberOfLines(b.getValue());
        if (countA == countB || countB == allowedCount) {
            return true;
        }
        validationErrors.add("Job " + getJobID() + ": " + keyA + " and " + keyB + " do not have the same number of entries.");
        return false;
    }

    /** The enabled options that have a value, each as its switch and value, followed by a space. */
    public String getOptionParamaters() {
        StringBuilder options = new StringBuilder();
        for (JobVariable variable : variables.values()) {
            if (variable.isCommandOption() && !(variable instanceof FilesVariable) && !(variable instanceof StringsJobVariable)) {
                String option = variable.getCMDParamaterValue();
                if (!option.isEmpty()) {
                    options.append(option).append(" ");
                }
            }
        }
        return options.toString();
    }

    /** The options as the bash variable that getJobCommand declares, with a space on each side. */
    public String getOptionParamatersStrAs$() {
        return " ${" + getJobID() + "_oa_all} ";
    }

    /**
     * The bash script of the job, or null when it is invalid: its output folder under
     * INPUT_OUTPUT_FOLDER, the declarations of its variables, the command, the wrap-up and the
     * filter checks.
     */
    public String getJobCommand() {
        autoConnentData();
        if (!isValid()) {
            return null;
        }
        JobVariable outputFolder = getVariable(JOB_OUTPUT_FOLDER);
        if (outputFolder != null) {
            outputFolder.setRelativeTo(getVariable(INPUT_OUTPUT_FOLDER));
            setValue(JOB_OUTPUT_FOLDER, getJobID());
        }
        StringBuilder command = new StringBuilder();
        command.append("# job ").append(getJobID()).append("\n");
        for (JobVariable variable : variables.values()) {
            command.append(variable.getBashVarDecleration());
        }
        command.append(getJobID()).append("_oa_all=").append(JobVariable.quote(getOptionParamaters())).append("\n");
        generateCommand(command);
        command.append("\n");
        generateCommandWrapUp(command);
        command.append("_g_filter_status=\"\"\n");
        command.append(getFilterCheckCommand());
        command.append("\nif [ \"${_g_filter_status}\" = \"Fail\" ]; then echo \"Job ").append(getJobID())
                .append(" failed its filter checks.\"; exit 1; fi\n");
        return command.toString();
    }

    protected void generateCommand(StringBuilder command) {
    }

    protected void generateCommandWrapUp(StringBuilder command) {
    }

    protected String getFilterCheckCommand() {
        return "";
    }

    /** One statement line. */
    public String st(String stmt) {
        return stmt + "\n";
    }

    public String $(String bashName) {
        return "${" + bashName + "}";
    }

    public String qt(String text) {
        return "\"" + text + "\"";
    }

    public String getJobDescID() {
        return jobDesc.jobId;
    }

    /** The id of this instance, unique within a workflow; by default the descriptor's id. */
    public String getJobID() {
        return jobId != null ? jobId : jobDesc.jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public List<String> getJobTags() {
        return new ArrayList<>();
    }

    public Map<String, String> getJobChars() {
        return new LinkedHashMap<>();
    }

    /** The workflow the job runs in, or null when it runs alone. */
    public Workflow getParent() {
        return parent;
    }

    public void setParent(Workflow parent) {
        this.parent = parent;
    }
}
