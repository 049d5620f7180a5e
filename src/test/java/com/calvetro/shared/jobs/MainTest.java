package com.calvetro.shared.jobs;

import com.calvetro.shared.TestData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start's commands, each on files the test writes. */
public class MainTest {

    @TempDir
    public File dir;

    /** Runs the start; returns its exit status. */
    public int run(String... args) throws Exception {
        return new Main().run(args);
    }

    public String out() {
        return dir + "/out";
    }

    public String log(String name) throws Exception {
        return Files.readString(new File(out(), name + ".log").toPath());
    }

    /** Runs the start and returns what it printed on stderr; the status must be 1. */
    String failing(String... args) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured));
        try {
            assertEquals(1, run(args));
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    String reads(String name, boolean paired) throws Exception {
        String genome = TestData.genome(new File(dir, "genome.fa"), 5000);
        File mate1 = new File(dir, name + (paired ? "_1" : "") + ".fastq");
        File mate2 = new File(dir, name + "_2.fastq");
        TestData.reads(genome, 150, 100, mate1, paired ? mate2 : null);
        return paired ? mate1 + "," + mate2 : mate1.getPath();
    }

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
