package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.TestData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertTrue;

class MappingBowtie2JobTest {

    @TempDir
    File dir;

    @Test
    void buildsTheIndexAndWritesASortedIndexedBamPerLibrary() throws Exception {
        String genome = TestData.genome(new File(dir, "genome.fa"), 5000);
        TestData.reads(genome, 200, 60, new File(dir, "libA.fastq"), null);
        TestData.reads(genome, 200, 60, new File(dir, "libB.fastq"), null);
        MappingBowtie2Job job = new MappingBowtie2Job();
        job.setValue("INPUT_OUTPUT_FOLDER", dir.getPath());
        job.setValue("INPUT_INDEX_CHOICE", "true");
        job.setValue("INDEX_FASTA_FILE", dir + "/genome.fa");
        job.setValue("INPUT_INDEX_PREFIX", "genome");
        job.setValue("INPUT_FILES", dir + "/libA.fastq\n" + dir + "/libB.fastq\n");
        String log = TestData.bash(job.getJobCommand(), dir);
        System.out.println(log);
        for (String library : new String[]{"libA", "libB"}) {
            assertTrue(new File(dir, "Bowtie2/" + library + ".bam").length() > 0, log);
            assertTrue(new File(dir, "Bowtie2/" + library + ".bam.bai").exists(), log);
        }
        assertTrue(log.contains("[CHECK] [Pass] Filter RM"), log);
    }
}
