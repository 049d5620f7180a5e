/*
 * Descriptors come from static factories that set key, type and role directly, and are then
 * configured through setters. createDescriptorFor picks a subclass for the Checked, File, Int,
 * Folders and Strings types and a plain VariableDescriptor for the rest. The selection-list
 * factories go through init instead, so they can create their own subclasses. Accepted formats and
 * their paired flags sit in two parallel lists that addAcceptedFileFormat grows together.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one job variable: its key, type, role, command switch and default. initJobFromDesc
 * turns each descriptor into a job variable.
 */
public class VariableDescriptor {

    /**
     * Files, FileList, Folder, String and Double have no subclass here; createDescriptorFor gives
     * them a plain VariableDescriptor.
     */
    public enum VariableType {Checked, File, Files, FileList, Folder, Folders, String, Strings, Int, Double}

    public enum VariableRole {Input, Output, Option, Internal}

    /**
     * Public and false by default; no factory or setter here changes it.
     */
    public boolean isRequired;

    protected String key;
    protected VariableType type;
    protected VariableRole role;
    protected String variableName = "";
    protected String helpMsg = "";
    protected String shortHelpMsg = "";
    protected String commandParamater = "";
    protected String commandParamaterAlt = "";
    /**
     * Defaults to one space, unlike the other texts, which start empty.
     */
    protected String commandParamaterSep = " ";
    protected String variableGroup = "";
    protected String subProgName = "";
    protected String defaultValue = "";
    protected boolean isFileName;
    /**
     * The only flag that starts true; isFileName, isTracked and readOnly start false.
     */
    protected boolean guiVisible = true;
    protected boolean isTracked;
    protected boolean readOnly;
    /** Accepted formats in the order given, each with its paired flag. */
    protected List<String> acceptedFormats = new ArrayList<>();
    protected List<Boolean> acceptedPaired = new ArrayList<>();

    /**
     * The class of the returned object follows type, so each typed factory's cast matches what
     * this switch creates; e.g. Int(k, r) receives an IntVariableDescriptor and casts it to that
     * class.
     */
    public static VariableDescriptor createDescriptorFor(String key, VariableType type, VariableRole role) {
        VariableDescriptor desc;
        switch (type) {
            case Checked: desc = new CheckedVariableDescriptor(); break;
            case File: desc = new FileVariableDescriptor(); break;
            case Int: desc = new IntVariableDescriptor(); break;
            case Folders: desc = new FoldersVariableDescriptor(); break;
            case Strings: desc = new StringsVariableDescriptor(); break;
            // Reached for String, Files, FileList, Folder and Double.
            default: desc = new VariableDescriptor();
        }
        desc.key = key;
        desc.type = type;
        desc.role = role;
        return desc;
    }

    /**
     * Uses init rather than createDescriptorFor, because for the String type createDescriptorFor
     * would build a plain VariableDescriptor, not a selection list.
     */
    public static SelectionListVariableDescriptor SelectionList(String key, VariableRole role) {
        return init(new SelectionListVariableDescriptor(), key, VariableType.String, role);
    }

    /**
     * For the Strings type createDescriptorFor would build a StringsVariableDescriptor, so init is
     * used to get the multi-selection subclass.
     */
    public static MultiSelectionListVariableDescriptor MultiSelectionList(String key, VariableRole role) {
        return init(new MultiSelectionListVariableDescriptor(), key, VariableType.Strings, role);
    }

    /**
     * The cast matches, since createDescriptorFor builds a StringsVariableDescriptor for the
     * Strings type.
     */
    public static StringsVariableDescriptor Strings(String key, VariableRole role) {
        return (StringsVariableDescriptor) createDescriptorFor(key, VariableType.Strings, role);
    }

    public static CheckedVariableDescriptor Checked(String key, VariableRole role) {
        return (CheckedVariableDescriptor) createDescriptorFor(key, VariableType.Checked, role);
    }

    public static FileVariableDescriptor File(String key, VariableRole role) {
        return (FileVariableDescriptor) createDescriptorFor(key, VariableType.File, role);
    }

    public static IntVariableDescriptor Int(String key, VariableRole role) {
        return (IntVariableDescriptor) createDescriptorFor(key, VariableType.Int, role);
    }

    /**
     * Returns the base type, since String has no subclass in createDescriptorFor.
     */
    public static VariableDescriptor String(String key, VariableRole role) {
        return createDescriptorFor(key, VariableType.String, role);
    }

    /**
     * Sets the same three fields as createDescriptorFor but keeps the caller's subclass as the
     * return type.
     */
    private static <T extends VariableDescriptor> T init(T desc, String key, VariableType type, VariableRole role) {
        desc.key = key;
        desc.type = type;
        desc.role = role;
        return desc;
    }

    public String getKey() { return key; }
    public VariableType getType() { return type; }
    public VariableRole getRole() { return role; }
    public String getCommandParamater() { return commandParamater; }
    public String getVariableName() { return variableName; }
    public String getCommandParamaterAlt() { return commandParamaterAlt; }
    public String getCommandParamaterSep() { return commandParamaterSep; }
    public String getDefaultValue() { return defaultValue; }
    public boolean isReadOnly() { return readOnly; }
    public List<String> getAcceptedFormats() { return acceptedFormats; }
    public List<Boolean> getAcceptedPaired() { return acceptedPaired; }

    public void setVariableName(String variableName) { this.variableName = variableName; }
    public void setHelpMsg(String helpMsg) { this.helpMsg = helpMsg; }
    public void setShortHelpMsg(String shortHelpMsg) { this.shortHelpMsg = shortHelpMsg; }
    public void setCommandParamater(String commandParamater) { this.commandParamater = commandParamater; }
    public void setCommandParamaterAlt(String commandParamaterAlt) { this.commandParamaterAlt = commandParamaterAlt; }
    public void setCommandParamaterSep(String commandParamaterSep) { this.commandParamaterSep = commandParamaterSep; }
    public void setVariableGroup(String variableGroup) { this.variableGroup = variableGroup; }
    public void setSubProgName(String subProgName) { this.subProgName = subProgName; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    public void setIsFileName(boolean isFileName) { this.isFileName = isFileName; }
    public void setGUIVisible(boolean guiVisible) { this.guiVisible = guiVisible; }
    public void setIsTracked(boolean isTracked) { this.isTracked = isTracked; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

    /**
     * Adds the format with its paired flag false.
     */
    public void addAcceptedFileFormat(String format) {
        addAcceptedFileFormat(format, false, false);
    }

    /** paired: the entries of the list may be pairs of files. */
    public void addAcceptedFileFormat(String format, boolean paired, boolean singleAllowed) {
        // Adding to both lists at once keeps index i of acceptedFormats matched with index i of
        // acceptedPaired; e.g. adding "fastq" with paired true and then "bam" through the
        // one-argument form gives [fastq, bam] and [true, false].
        acceptedFormats.add(format);
        acceptedPaired.add(paired);
    }

    /**
     * Delegates to the three-argument form with singleAllowed false.
     */
    public void addAcceptedFileFormat(String format, boolean paired, String... partFormats) {
        addAcceptedFileFormat(format, paired, false);
    }

    public void addAcceptedFileFormat(String format, boolean paired, boolean singleAllowed, String... partFormats) {
        addAcceptedFileFormat(format, paired, singleAllowed);
    }
}
