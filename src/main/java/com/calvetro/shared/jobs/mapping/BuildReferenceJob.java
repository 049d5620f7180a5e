/*
 * Collects reference settings for a mapping workflow: either an existing index file, or a Fasta
 * file from which a new index is built, plus a prefix and a GTF guide. The constructor registers
 * the variables, then adds rules that switch fields on and off according to the index choice.
 * notifyVarValueChanging cuts a picked index file back to its index prefix and records the
 * detected mapper in an internal variable. notifyVarValueChanged copies each accepted value into
 * the fields that the getters read. buildNew becomes true only when a Fasta value arrives through
 * notifyVarValueChanged, and picking an index resets it.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;

public class BuildReferenceJob extends WorkflowJob {

    public final static String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
    public final static String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
    public final static String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
    public final static String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
    public final static String INPUT_GTF_FILE = "INPUT_GTF_FILE";
    public final static String INPUT_INDEX_MAPPER = "INPUT_INDEX_MAPPER";

    private String refIndexFastaFile;
    /**
     * True only after setReferenceIndexFastaFile is called with buildNew true; setReferenceIndex
     * and the one-argument Fasta setter both set it back to false.
     */
    private boolean buildNew;
    private String refIndex;
    private String refPrefix;
    private String refGTF;
    /**
     * Holds Bowtie, Hisat2, BWA or the empty string once an index file has been examined; it
     * starts empty, so it is never null.
     */
    private String indexType = "";

    public BuildReferenceJob() {

        jobName = "Reference Options";

        jobDesc = new JobDescriptor("Ref");
        VariableDescriptor varIndexChioce = VariableDescriptor.Checked(INPUT_INDEX_CHOICE, VariableRole.Input);
        varIndexChioce.isRequired = true;
        varIndexChioce.setVariableName("Create new index from a Fasta File");
        varIndexChioce.setHelpMsg("Create new Index from a Fasta File or Use an exisiting index.");
        varIndexChioce.setDefaultValue("false");
        jobDesc.addVariable(varIndexChioce);

        VariableDescriptor varUsedIndexFile = VariableDescriptor.File(INPUT_INDEX_FILE, VariableRole.Input);
        varUsedIndexFile.isRequired = true;
        varUsedIndexFile.setVariableName("Index File");
        varUsedIndexFile.setShortHelpMsg("Drag an Existing index file.");
        varUsedIndexFile.setHelpMsg("Make sure that the index is in the same format used by the mapper that is selected in the protocol.");
        jobDesc.addVariable(varUsedIndexFile);

        VariableDescriptor varIndexFile = VariableDescriptor.File(INPUT_INDEX_FASTA_FILE, VariableRole.Input);
        varIndexFile.isRequired = true;
        varIndexFile.setVariableName("Input Reference Fasta File");
        varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
        varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
        jobDesc.addVariable(varIndexFile);

        VariableDescriptor varIndexFilePrefix = VariableDescriptor.String(INPUT_INDEX_PREFIX, VariableRole.Input);
        varIndexFilePrefix.setVariableName("Prefix");
        varIndexFilePrefix.setIsFileName(true);
        varIndexFilePrefix
                .setHelpMsg("A prefix name for the output index file. Defualt value is the same as the prefix of the input Fasta File Name.");
        jobDesc.addVariable(varIndexFilePrefix);

        // Hidden variable
        VariableDescriptor varIndexMapper = VariableDescriptor.String(INPUT_INDEX_MAPPER, VariableRole.Internal);
        varIndexMapper.setVariableName("Mapper Type");
        jobDesc.addVariable(varIndexMapper);

        VariableDescriptor varGTFFile = VariableDescriptor.File(INPUT_GTF_FILE, VariableRole.Input);
        varGTFFile.setVariableName("GTF-guide file");
        varGTFFile.setHelpMsg("Reference genome GTF guide file");
        jobDesc.addVariable(varGTFFile);

        // The rules below fetch their variables through getVariable, so they are created only
        // after this call has built the job from the descriptor.
        initJobFromDesc(jobDesc, false, false,false);

        // With the choice unchecked, only an existing index is asked for; checking it enables the
        // Fasta file and prefix fields instead.
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False,
                VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True,
                VariablesRule.Action.Enable, true);
        new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True,
                VariablesRule.Action.Enable, true);
    }

    /**
     * Returns the value to store in place of newValue. For a recognised index file, the path is
     * cut back to the shared index prefix. For any other key, an unrecognised extension or any
     * exception, newValue comes back unchanged.
     */
    @Override
    public String notifyVarValueChanging(String varKey, String newValue) {

        try {
            if (varKey.equals(INPUT_INDEX_FILE)) {
                String refIndex = newValue;

                // The extension is compared together with its leading dot, so the checks below
                // test .bt2, .ht2 and the like.
                String ext = FilenameUtils.getExtension(refIndex);

                System.out.println(newValue);

                // Bowtie index names carry two suffixes, so the extension is stripped twice:
                // /data/genome.1.bt2 gives raw "genome", and a ".rev" part left after that is
                // removed too. Commons IO getPath returns "data/" without the leading root, so
                // "/" is put back, giving /data/genome.
                if (ext != null && (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l"))) {
                    String raw = FilenameUtils.getBasename(refIndex, true);
                    raw = FilenameUtils.getBasename(raw, true);
                    String ext2 = FilenameUtils.getExtension(raw, true);
                    if (ext2 != null && ext2.equals(".rev")) {
                        raw = FilenameUtils.getBasename(raw, true);
                    }

                    String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);

                    System.out.println(path);

                    getVariable(INPUT_INDEX_FILE).setWarning("Bowtie Index detected.");
                    indexType = "Bowtie";
                    setValue(INPUT_INDEX_MAPPER, "Bowtie2");
                    return "/" + path + raw;
                } else if (ext != null && (ext.equals(".ht2") || ext.equals(".ht") || ext.equals(".ht2l"))) {
                    String raw = FilenameUtils.getBasename(refIndex, true);
                    raw = FilenameUtils.getBasename(raw, true);

                    String ext2 = FilenameUtils.getExtension(raw, true);

                    if (ext2 != null && ext2.equals(".rev")) {
                        raw = FilenameUtils.getBasename(raw, true);
                    }

                    String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                    getVariable(INPUT_INDEX_FILE).setWarning("Hisat2 Index detected.");
                    indexType = "Hisat2";
                    setValue(INPUT_INDEX_MAPPER, "hisat2");
                    return "/" + path + raw;
                } else if (ext != null && (ext.equals(".amb") || ext.equals(".ann") || ext.equals(".bwt") || ext.equals(".pac")
                        || ext.equals(".sa"))) {
                    String raw = FilenameUtils.getBasename(refIndex, true);
                    String path = org.apache.commons.io.FilenameUtils.getPath(refIndex);
                    getVariable(INPUT_INDEX_FILE).setWarning("BWA Index detected.");
                    indexType = "BWA";
                    setValue(INPUT_INDEX_MAPPER, "bwa");
                    return "/" + path + raw;
                } else {
                    indexType = "";
                    setValue(INPUT_INDEX_MAPPER, "");
                    getVariable(INPUT_INDEX_FILE).setWarning("Unable to detect the index type.");
                }
            }
        } catch (Exception ex) {
            System.out.println("notifyVarValueChanging Error in " + varKey + "  " + getJobDescID());
        }

        return newValue;
    }

    /**
     * Routes each key to its setter and ignores keys not listed; it returns true in every case.
     */
    @Override
    public boolean notifyVarValueChanged(String varKey, String newValue) {

        if (varKey.equals(INPUT_INDEX_FASTA_FILE)) {
            setReferenceIndexFastaFile(newValue, true);
        }

        if (varKey.equals(INPUT_INDEX_PREFIX)) {
            setReferenecePrefix(newValue);
        }

        // setReferenceIndex also clears the stored Fasta file and prefix, so picking an index
        // after a Fasta discards that earlier choice.
        if (varKey.equals(INPUT_INDEX_FILE)) {
            setReferenceIndex(newValue);
        }

        if (varKey.equals(INPUT_GTF_FILE)) {
            setRefereneceGTF(newValue);
        }

        return true;
    }

    /**
     * Records the Fasta path without marking a new build; only the change handler passes true.
     */
    public void setReferenceIndexFastaFile(String refIndexFastaFile) {
        setReferenceIndexFastaFile(refIndexFastaFile, false);
    }

    public void setReferenceIndexFastaFile(String refIndexFastaFile, boolean buildNew) {
        this.refIndexFastaFile = refIndexFastaFile;
        this.buildNew = buildNew;
    }

    public String getReferenceIndexFastaFile() {
        return refIndexFastaFile;
    }

    /**
     * Switching to an existing index clears buildNew, the Fasta path and the prefix, and leaves
     * the GTF file as it was.
     */
    public void setReferenceIndex(String refIndex) {
        buildNew = false;
        this.refIndex = refIndex;
        this.refIndexFastaFile = "";
        this.refPrefix = "";
    }

    public boolean getReferenceBuildNew() {
        return buildNew;
    }

    public String getReferenceIndex() {
        return refIndex;
    }

    public void setReferenecePrefix(String prefix) {
        this.refPrefix = prefix;

    }

    public String getReferenecePrefix() {
        return refPrefix;
    }

    public void setRefereneceGTF(String gtfFile) {

        this.refGTF = gtfFile;
    }

    public String getRefereneceGTF() {
        return refGTF;
    }
}
