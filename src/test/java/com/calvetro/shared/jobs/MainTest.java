package com.calvetro.shared.jobs;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start's commands, each on files the test writes. */
class MainTest extends StartTestBase {

    @Test
    void runsFastqcAloneOnTwoFiles() throws Exception {
        assertEquals(0, run("job", "FASTQC", out(), "INPUT_FILES=" + reads("s1", false) + ";" + reads("s2", false)));
        assertTrue(new File(out(), "FASTQC/s1/s1_fastqc.zip").exists(), log("FASTQC"));
        assertTrue(new File(out(), "FASTQC/s2/s2_fastqc.zip").exists(), log("FASTQC"));
        assertThrows(IllegalArgumentException.class, () -> run("job", "NO_SUCH_JOB", out()));
    }

    @Test
    void preprocessesAPairedLibraryWithPrinseq() throws Exception {
        assertEquals(0, run("preprocess", out(), "PRINSEQ", "lib=" + reads("lib", true)));
        assertTrue(new File(out(), "PRINSEQ/lib_1.fastq").length() > 0, log("workflow"));
        assertTrue(new File(out(), "PRINSEQ/lib_2.fastq").length() > 0, log("workflow"));
        assertTrue(new File(out(), "FASTQC/lib_2/lib_2_fastqc.zip").exists(), log("workflow"));
        // The closing FASTQC checks the PRINSEQ outputs.
        assertTrue(log("workflow").contains("on " + out() + "/PRINSEQ/lib_2.fastq"), log("workflow"));
    }

    @Test
    void runsTheSingleEndChain() throws Exception {
        assertEquals(0, run("preprocess-se", out(), "a=" + reads("a", false), "b=" + reads("b", false)));
        assertTrue(new File(out(), "PRINSEQ/a.fastq").length() > 0, log("workflow"));
        assertTrue(new File(out(), "PRINSEQ/b.fastq").length() > 0, log("workflow"));
    }

    @Test
    void mapsWithBowtie2BuildingTheIndex() throws Exception {
        String reads = reads("lib", false);
        assertEquals(0, run("map", out(), "Bowtie2", "CUTADAPT", "--fasta=" + dir + "/genome.fa", "--prefix=genome", "lib=" + reads));
        assertTrue(new File(out(), "Bowtie2/lib.bam").length() > 0, log("workflow"));
        assertTrue(new File(out(), "Bowtie2/lib.bam.bai").exists(), log("workflow"));
    }

    @Test
    void refusesAWorkflowWithoutInputsOrWithAReferenceOfAnotherMapper() throws Exception {
        assertTrue(failing("preprocess", out(), "PRINSEQ").contains("No Input Files"));
        String message = failing("map", out(), "Bowtie2", "CUTADAPT", "--index=" + dir + "/genome.1.ht2", "lib=" + reads("lib", false));
        assertTrue(message.contains("does not match selected Workflow mapper"), message);
    }
}
