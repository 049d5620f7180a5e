/*
 * Runs the start end to end on generated FASTQ reads and checks exit status, output files, FASTQC
 * report contents and error messages. Each test writes its inputs with reads from StartTestBase
 * and inspects files under out(). failing and stderr check both the status and what was printed.
 */
package com.calvetro.shared.jobs;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start's commands, each on files the test writes. */
class MainTest extends StartTestBase {

    @Test
    void runsFastqcAloneOnTwoFiles() throws Exception {
        // Two single-end files joined by ';' go to one FASTQC job, which writes a report folder
        // per file.
        assertEquals(0, run("job", "FASTQC", out(), "INPUT_FILES=" + reads("s1", false) + ";" + reads("s2", false)));
        assertTrue(new File(out(), "FASTQC/s1/s1_fastqc.zip").exists(), log("FASTQC"));
        assertTrue(new File(out(), "FASTQC/s2/s2_fastqc.zip").exists(), log("FASTQC"));
    }

    @Test
    void preprocessesAPairedLibraryWithPrinseq() throws Exception {
        // A paired library is given as its two mate paths joined by a comma, as reads returns
        // them.
        assertEquals(0, run("preprocess", out(), "PRINSEQ", "lib=" + reads("lib", true)));
        assertTrue(new File(out(), "PRINSEQ/lib_1.fastq").length() > 0, log("workflow"));
        assertTrue(new File(out(), "PRINSEQ/lib_2.fastq").length() > 0, log("workflow"));
        // The first FASTQC reports on the raw reads, the closing one on PRINSEQ's (the last base cut), each in its own folder.
        assertTrue(report("FASTQC/lib_2/lib_2_fastqc.zip").contains("Sequence length\t100\n"), log("workflow"));
        assertTrue(report("post_FASTQC/lib_2/lib_2_fastqc.zip").contains("Sequence length\t99\n"), log("workflow"));
        // The workflow log must show a step run on PRINSEQ's mate-2 output.
        assertTrue(log("workflow").contains("on " + out() + "/PRINSEQ/lib_2.fastq"), log("workflow"));
        // No read is long enough: PRINSEQ's check fails and the workflow stops before post_FASTQC.
        File stopped = new File(dir, "stopped");
        // The reads are 100 bases long, so a minimum length of 101 leaves none. A fresh output
        // folder keeps the first run's files out of the check.
        assertEquals(255, run("preprocess", stopped.getPath(), "PRINSEQ", "--set=PRINSEQ:-min_len=101", "lib=" + reads("lib", true)));
        String log = Files.readString(new File(stopped, "workflow.log").toPath());
        assertTrue(log.contains("[CHECK] [Fail] Filter PR on ") && !new File(stopped, "post_FASTQC").exists(), log);
    }

    @Test
    void runsTrimmomaticInAWorkflowWithTheStepsGivenToItsTask() throws Exception {
        String reads = reads("lib", true);
        // With the task named trimmo and no step selected, the start must end with status 2, the
        // status the unknown-name tests also expect.
        assertEquals(2, run("preprocess", out(), "trimmomatic", "--set=trimmo:CROP=80", "lib=" + reads));
        assertEquals(0, run("preprocess", out(), "CUTADAPT,trimmomatic", "--set=trimmomatic:STEP_SELECTED=CROP", "--set=trimmomatic:CROP=80", "lib=" + reads));
        for (String mate : new String[]{"lib_1", "lib_2"}) {
            // CROP shortens reads without dropping them. Each FASTQ record is 4 lines, so 600
            // lines give the 150 reads written.
            assertEquals(150, Files.readString(new File(out(), "trimmomatic/" + mate + ".fastq").toPath()).split("\n").length / 4, log("workflow"));
            assertTrue(report("post_FASTQC/" + mate + "/" + mate + "_fastqc.zip").contains("Sequence length\t80\n"), log("workflow"));
        }
    }

    @Test
    void namesWhatIsWrongOrUnknown() throws Exception {
        // A comma-separated pair with the FASTA and QUAL format must be refused with status 1.
        String message = failing("job", "PRINSEQ", out(), "INPUT_FILES=a_1.fastq,a_2.fastq", "INPUT_OUTPUT_FOTMAT=FASTA and QUAL");
        assertTrue(message.contains("Can not use this format with pair end mode."), message);
        message = failing("job", "correct_trim_pacbio", out(), "INPUT_FILES=x.fastq");
        assertTrue(message.contains("Job correct_trim_pacbio: -genomeSize (Genome Size) is required."), message);
        // Unknown names end with status 2, unlike the validation errors above, which end with 1.
        message = stderr(2, "map", out(), "Bowtie3", "CUTADAPT", "lib=x.fastq");
        assertTrue(message.contains("Unknown mapper Bowtie3; accepted: Bowtie2, Tophat, hisat2, STAR, bwa"), message);
        assertTrue(stderr(2, "preprocess", out(), "CUTADAPT,Prinseq", "lib=x.fastq").contains("Unknown module Prinseq"));
        assertTrue(stderr(2, "job", "NO_SUCH_JOB", out()).contains("Unknown job NO_SUCH_JOB; accepted: FASTQC, CUTADAPT"));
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
        // The index is built from the written genome under the given prefix. The mapped BAM must
        // be non-empty and indexed.
        assertEquals(0, run("map", out(), "Bowtie2", "CUTADAPT", "--fasta=" + dir + "/genome.fa", "--prefix=genome", "lib=" + reads));
        assertTrue(new File(out(), "Bowtie2/lib.bam").length() > 0, log("workflow"));
        assertTrue(new File(out(), "Bowtie2/lib.bam.bai").exists(), log("workflow"));
    }

    @Test
    void refusesAWorkflowWithoutInputsOrWithAReferenceOfAnotherMapper() throws Exception {
        assertTrue(failing("preprocess", out(), "PRINSEQ").contains("No Input Files"));
        // An index file with the .ht2 suffix given to a Bowtie2 workflow must be rejected.
        String message = failing("map", out(), "Bowtie2", "CUTADAPT", "--index=" + dir + "/genome.1.ht2", "lib=" + reads("lib", false));
        assertTrue(message.contains("does not match selected Workflow mapper"), message);
    }

    /** The fastqc_data.txt of a FASTQC report in the output folder. */
    private String report(String zip) throws Exception {
        // Try-with-resources closes the zip once the text is read.
        try (ZipFile file = new ZipFile(new File(out(), zip))) {
            // Takes the first entry whose name ends in /fastqc_data.txt; orElseThrow fails the
            // test when the zip has none.
            ZipEntry data = file.stream().filter(e -> e.getName().endsWith("/fastqc_data.txt")).findFirst().orElseThrow();
            return new String(file.getInputStream(data).readAllBytes());
        }
    }
}
