package com.calvetro.workflow;

/** Variable keys shared by several jobs. */
public class VariableBag {
    public static final String INPUT_BAM_FILES = "INPUT_BAM_FILES";
    public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";
}
