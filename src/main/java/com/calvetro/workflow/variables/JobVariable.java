package com.calvetro.workflow.variables;

import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable of a job instance. Its bash name is the job id and the key joined by "_", so the
 * variables of several jobs can live in one script.
 */
public class JobVariable {

    protected WorkflowJob job;
    protected VariableDescriptor desc;
    protected String key;
    protected String value = "";
    protected boolean enabled = true;
    protected boolean required;
    protected boolean readOnly;
    protected String warning = "";
    protected String externalErrMsg = "";
    protected JobVariable relativeTo;
    /** The variable whose bash value this one takes when the script runs. */
    protected JobVariable mappedFrom;
    protected List<VariablesRule> rules = new ArrayList<>();

    public void init(WorkflowJob job, VariableDescriptor desc, String key) {
        this.job = job;
        this.desc = desc;
        this.key = key;
        this.required = desc.isRequired;
        this.readOnly = desc.isReadOnly();
        this.value = desc.getDefaultValue() == null ? "" : desc.getDefaultValue();
    }

    public WorkflowJob getJob() { return job; }
    public String getKey() { return key; }
    public VariableDescriptor getDescriptor() { return desc; }
    public String getValue() { return value; }
    public boolean isEnabled() { return enabled; }
    /** A change is passed on to the targets of this variable's rules. */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            applyRules();
        }
    }
    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public void setWarning(String warning) { this.warning = warning; }
    /** The message is among the job's validation errors until it validates again. */
    public void setExternalErrMsg(String msg) {
        this.externalErrMsg = msg;
        job.getValidationErrors().add("Job " + job.getJobID() + ": " + getLabel() + ": " + msg);
    }
    /** What the user gives on the command line, its switch or else its key, and its display name. */
    public String getLabel() {
        String cmdSwitch = desc.getCommandParamater().trim();
        String name = desc.getVariableName().isEmpty() ? "" : " (" + desc.getVariableName() + ")";
        return (cmdSwitch.isEmpty() ? key : cmdSwitch) + name;
    }
    public void setRelativeTo(JobVariable folder) { this.relativeTo = folder; }
    public JobVariable getMappedFrom() { return mappedFrom; }
    public void setMappedFrom(JobVariable source) { this.mappedFrom = source; }
    public void addRule(VariablesRule rule) { rules.add(rule); }

    /** Stores the value as given (a relative folder resolved first) and applies the rules. */
    public void setValue(String value) {
        if (value == null) {
            value = "";
        }
        if (relativeTo != null && !relativeTo.getValue().isEmpty() && !value.isEmpty() && !value.startsWith("/")) {
            value = relativeTo.getValue() + "/" + value;
        }
        this.value = value;
        applyRules();
    }

    protected void applyRules() {
        for (VariablesRule rule : rules) {
            rule.apply();
        }
    }

    public boolean hasValue() {
        return !value.trim().isEmpty() || mappedFrom != null;
    }

    public int numberOfLines(String text) {
        return getLines(text).size();
    }

    /** The non-empty lines of a text. */
    public static List<String> getLines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    public String getBashVarName() {
        String name = job.getJobID() + "_" + key;
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    public String getBashVarName(String index) {
        return getBashVarName() + "[" + index + "]";
    }

    public String $() {
        return "${" + getBashVarName() + "}";
    }

    public String $(String index) {
        return "${" + getBashVarName() + "[" + index + "]}";
    }

    /** The value as bash sees it. */
    protected String getBashValue() {
        return value;
    }

    /** The bash line that sets this variable for the script. */
    public String getBashVarDecleration() {
        if (mappedFrom != null) {
            return getBashVarName() + "=\"" + mappedFrom.$() + "\"\n";
        }
        String declaration = getBashVarName() + "=" + quote(getBashValue()) + "\n";
        if ("JOB_OUTPUT_FOLDER".equals(key)) {
            declaration += "mkdir -p " + quote($()) + "\noutputFolder=" + quote($()) + "\n";
        }
        return declaration;
    }

    /** Bash lines that give the properties of the variable. */
    public String getPropertiesAsBashVar() {
        return "";
    }

    /** The option as the tool takes it: the switch, the separator and the value. */
    public String getCMDParamaterValue() {
        String bashValue = getBashValue();
        String cmdSwitch = desc.getCommandParamater();
        if (cmdSwitch == null || cmdSwitch.trim().isEmpty()) {
            return bashValue;
        }
        if (desc.getType() == VariableDescriptor.VariableType.Checked) {
            return "true".equals(value) ? cmdSwitch.trim() : "";
        }
        return cmdSwitch + desc.getCommandParamaterSep() + bashValue;
    }

    /** Whether this variable goes on the command line through getOptionParamaters. */
    public boolean isCommandOption() {
        String cmdSwitch = desc.getCommandParamater();
        VariableRole role = desc.getRole();
        return enabled && cmdSwitch != null && !cmdSwitch.isEmpty() && !value.trim().isEmpty()
                && (role == VariableRole.Option || role == VariableRole.Input);
    }

    /** Double quotes for bash, keeping any $ expansion in the text. */
    public static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("`", "\\`") + "\"";
    }
}
