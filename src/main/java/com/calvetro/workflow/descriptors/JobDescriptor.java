/*
 * A job is described through setters and add methods, then queried by variable key or by filter
 * name. Each list keeps insertion order, and each lookup scans it from the start, returning the
 * first match or null when nothing matches. The lookups call equals on their argument, so a null
 * key or name throws NullPointerException once the searched list is non-empty, while an empty list
 * simply returns null.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a job: its id, texts, variables, filters and the command-line tools it runs.
 */
public class JobDescriptor {

    /**
     * Set only by the constructor, though as a public field it can be reassigned from outside.
     */
    public String jobId;
    /**
     * These texts start empty rather than null, so they can be read before any setter runs.
     */
    protected String desc = "";
    protected String ref = "";
    protected String version = "";
    protected List<Publication> publications = new ArrayList<>();
    protected List<JobLink> links = new ArrayList<>();
    protected List<VariableDescriptor> variables = new ArrayList<>();
    protected List<DescFilters.JobDescriptorFilterExtractor> extractors = new ArrayList<>();
    protected List<DescFilters.JobDescriptorFilter> filters = new ArrayList<>();
    protected List<CLIToolInfo> cliTools = new ArrayList<>();

    public JobDescriptor(String id) {
        this.jobId = id;
    }

    public void setDesc(String desc) { this.desc = desc; }
    public void setRef(String ref) { this.ref = ref; }
    public void setVersion(String version) { this.version = version; }
    public void addPublication(Publication publication) { publications.add(publication); }
    public void addLink(JobLink link) { links.add(link); }
    public void addVariable(VariableDescriptor variable) { variables.add(variable); }
    public List<VariableDescriptor> getVariables() { return variables; }
    public void addExtractor(DescFilters.JobDescriptorFilterExtractor extractor) { extractors.add(extractor); }
    /**
     * Takes any JobDescriptorFilter, status filters included, into the one list that
     * getThresholdFilter searches.
     */
    public void addThresholdFilter(DescFilters.JobDescriptorFilter filter) { filters.add(filter); }
    public void addCLITool(CLIToolInfo tool) { cliTools.add(tool); }
    public void addCLITool(CLIToolInfo tool, boolean main) { cliTools.add(tool); }

    /** The first descriptor with this key, or null. */
    public VariableDescriptor getVariableDescById(String key) {
        for (VariableDescriptor variable : variables) {
            // A descriptor whose key is null never matches, since equals with a null argument is
            // false.
            if (key.equals(variable.getKey())) {
                return variable;
            }
        }
        return null;
    }

    public DescFilters.JobDescriptorFilterExtractor getFilterExtractor(String name) {
        for (DescFilters.JobDescriptorFilterExtractor extractor : extractors) {
            if (name.equals(extractor.getName())) {
                return extractor;
            }
        }
        return null;
    }

    /**
     * Finds a filter of either kind by name, because threshold and status filters share one list.
     */
    public DescFilters.JobDescriptorFilter getThresholdFilter(String name) {
        for (DescFilters.JobDescriptorFilter filter : filters) {
            if (name.equals(filter.getName())) {
                return filter;
            }
        }
        return null;
    }

    /** A command-line tool the job runs, and the variables it reads and writes. */
    public static class CLIToolInfo {
        /**
         * Each setter returns this so calls chain, e.g. new CLIToolInfo().setId(a).setName(b); the
         * two variable fields hold key strings, which this class does not check against the job's
         * variables.
         */
        protected String id, name, baseCLI, baseCLISubtool, mainInputVariable, generatedOutputVariable;

        public CLIToolInfo setId(String id) { this.id = id; return this; }
        public CLIToolInfo setName(String name) { this.name = name; return this; }
        public CLIToolInfo setBaseCLI(String baseCLI) { this.baseCLI = baseCLI; return this; }
        public CLIToolInfo setBaseCLISubtool(String subtool) { this.baseCLISubtool = subtool; return this; }
        public CLIToolInfo setMainInputVariable(String key) { this.mainInputVariable = key; return this; }
        public CLIToolInfo setGeneratedOutputVariable(String key) { this.generatedOutputVariable = key; return this; }
    }
}
