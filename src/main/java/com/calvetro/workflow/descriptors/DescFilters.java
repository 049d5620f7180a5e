/*
 * The classes only hold settings: none of them reads job results or compares values itself. A
 * filter names its target variable, a threshold filter adds a threshold variable, and a status
 * filter adds a fixed status text instead. Extractors and filters are found by name through
 * JobDescriptor, which returns the first match in the order they were added.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * Quality filters of a job: an extractor reads a value from the job's results into its store
 * variable, and a filter fails when that target compares with its threshold or status by the
 * operator.
 */
public class DescFilters {

    /**
     * The three comparisons a filter may make between its target and its threshold or status.
     */
    public enum FCExpressionOperator {LessThan, GreaterThan, Equal}

    /**
     * Named only through the constructor, since it has no setName;
     * JobDescriptor.getFilterExtractor matches on this name, so with duplicate names only the
     * first added extractor is found.
     */
    public static class JobDescriptorFilterExtractor {
        protected String name, desc, cmdScript;
        protected VariableDescriptor inputVariable, storeVariable;
        /**
         * Argument descriptors in the order added; the list starts empty rather than null.
         */
        protected List<VariableDescriptor> args = new ArrayList<>();

        public JobDescriptorFilterExtractor(String name) { this.name = name; }

        public String getName() { return name; }
        public void setDesc(String desc) { this.desc = desc; }
        public void setCMDScript(String cmdScript) { this.cmdScript = cmdScript; }
        public void setInputVariable(VariableDescriptor variable) { this.inputVariable = variable; }
        public VariableDescriptor getInputVariable() { return inputVariable; }
        public void setStoreVariable(VariableDescriptor variable) { this.storeVariable = variable; }
        public VariableDescriptor getStoreVariable() { return storeVariable; }
        public void addArg(VariableDescriptor arg) { args.add(arg); }
    }

    /**
     * Built without a name, so name stays null until setName is called; an unnamed filter never
     * matches in JobDescriptor.getThresholdFilter, because equals with a null argument is false.
     */
    public static class JobDescriptorFilter {
        protected String name, desc;
        protected FCExpressionOperator comparisonOperator;
        protected VariableDescriptor targetVariable;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public void setDesc(String desc) { this.desc = desc; }
        public void setComparisonOperator(FCExpressionOperator operator) { this.comparisonOperator = operator; }
        public void setTargetVaraible(VariableDescriptor variable) { this.targetVariable = variable; }
        public VariableDescriptor getTargetVariable() { return targetVariable; }
    }

    /**
     * Its target is compared against another variable's value, held as a descriptor rather than as
     * a fixed number.
     */
    public static class JobDescriptorThresholdFilter extends JobDescriptorFilter {
        protected VariableDescriptor thresholdVariable;

        public void setThresholdVariable(VariableDescriptor variable) { this.thresholdVariable = variable; }
        public VariableDescriptor getThresholdVariable() { return thresholdVariable; }
    }

    /**
     * Its target is compared against a fixed text given through setStatusValue.
     */
    public static class JobDescriptorStatusFilter extends JobDescriptorFilter {
        protected String statusValue;

        public void setStatusValue(String statusValue) { this.statusValue = statusValue; }
    }
}
