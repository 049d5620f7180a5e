/*
 * Runs the FASTQC job on one paired library drawn from a random genome, with the quality filter
 * thresholds set. It checks for a report zip per file, each in its own folder, and for a passing
 * check in the log.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.TestData;
import com.calvetro.workflow.executer.BashHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PreProcessingFASTAQCJobTest {

    @TempDir
    File dir;

    @Test
    void writesAReportPerFileAndChecksIt() throws Exception {
        String genome = TestData.genome(new File(dir, "genome.fa"), 3000);
        TestData.reads(genome, 100, 50, new File(dir, "s1.fastq"), new File(dir, "s2.fastq"));
        PreProcessingFASTAQCJob job = new PreProcessingFASTAQCJob();
        job.setValue("INPUT_OUTPUT_FOLDER", dir.getPath());
        job.setValue("INPUT_FILES", dir + "/s1.fastq," + dir + "/s2.fastq\n");
        // The two filter thresholds are set through the job's filter keys, and reads drawn from
        // the genome are expected to meet them.
        job.setValue(PreProcessingFASTAQCJob.FILTER_OPT_Q, "20");
        job.setValue(PreProcessingFASTAQCJob.FILTER_OPT_QP, "90");
        String log = TestData.bash(BashHelper.getPreamble() + job.getJobCommand(), dir);
        // Each input file gets a folder named after it that holds its _fastqc.zip.
        assertTrue(new File(dir, "FASTQC/s1/s1_fastqc.zip").length() > 0, log);
        assertTrue(new File(dir, "FASTQC/s2/s2_fastqc.zip").length() > 0, log);
        assertTrue(log.contains("[CHECK] [Pass]"), log);
    }
}
