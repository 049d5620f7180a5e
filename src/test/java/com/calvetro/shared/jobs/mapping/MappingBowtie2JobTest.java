/*
 * Tests the Bowtie2 mapping job in two ways. One test renders the job command, runs it behind the
 * shared bash preamble on a random genome with two single-end libraries, and checks the outputs
 * and the alignment-rate check. The other tests render only text and check which options and index
 * inputs reach the command. The job is configured only through setValue and setValueByCMDSwitch,
 * so every setting must come before the getJobCommand or getOptionParamaters call it should
 * affect.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.TestData;
import com.calvetro.workflow.executer.BashHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MappingBowtie2JobTest {

    @TempDir
    File dir;

    @Test
    void buildsTheIndexAndWritesASortedIndexedBamPerLibrary() throws Exception {
        // A 5000-base random genome is written to genome.fa and also returned as a string, so the
        // reads can be drawn from it; passing null as the mate file makes each library single-end.
        String genome = TestData.genome(new File(dir, "genome.fa"), 5000);
        TestData.reads(genome, 200, 60, new File(dir, "libA.fastq"), null);
        TestData.reads(genome, 200, 60, new File(dir, "libB.fastq"), null);
        MappingBowtie2Job job = new MappingBowtie2Job();
        job.setValue("INPUT_OUTPUT_FOLDER", dir.getPath());
        // true selects building the index from INDEX_FASTA_FILE under INPUT_INDEX_PREFIX instead
        // of taking an existing index file.
        job.setValue("INPUT_INDEX_CHOICE", "true");
        job.setValue("INDEX_FASTA_FILE", dir + "/genome.fa");
        job.setValue("INPUT_INDEX_PREFIX", "genome");
        // Each library is one newline-terminated entry; a single path is single-end, while a
        // comma-joined pair is paired, as the options test shows.
        job.setValue("INPUT_FILES", dir + "/libA.fastq\n" + dir + "/libB.fastq\n");
        // The returned output is reused as the message of every assertion, so a failure shows the
        // whole run.
        String log = TestData.bash(BashHelper.getPreamble() + job.getJobCommand(), dir);
        System.out.println(log);
        for (String library : new String[]{"libA", "libB"}) {
            assertTrue(new File(dir, "Bowtie2/" + library + ".bam").length() > 0, log);
            assertTrue(new File(dir, "Bowtie2/" + library + ".bam.bai").exists(), log);
        }
        assertTrue(log.contains("[CHECK] [Pass] Filter RM"), log);
    }

    @Test
    void rendersTheEnabledOptionsThatHaveAValue() {
        MappingBowtie2Job job = new MappingBowtie2Job();
        job.setValue("INPUT_FILES", "a.fastq\n");
        job.setValue("INPUT_MAPPING_ORIENTATION", "rf");
        job.setValue("INPUT_MAPPING_MIN_INSERT", "10");
        job.setValue(MappingBowtie2Job.OPTION_MODE, "local");
        // A switch set to true is rendered and one set to false is left out.
        job.setValueByCMDSwitch("--no-mixed", "true");
        job.setValueByCMDSwitch("--no-discordant", "false");
        String options = job.getOptionParamaters();
        assertTrue(options.contains("--local ") && options.contains("--no-mixed "), options);
        // With only a single-end library, the pair-only settings rf and -I 10 are held back even
        // though they have values.
        assertFalse(options.contains("--no-discordant") || options.contains("--rf") || options.contains("-I 10"), options);
        // Paired reads enable the pair options through the reads type rule.
        job.setValue("INPUT_FILES", "a_1.fastq,a_2.fastq\n");
        options = job.getOptionParamaters();
        assertTrue(options.contains("--rf ") && options.contains("-I 10 "), options);
    }

    @Test
    void requiresTheInputsOfTheChosenIndexMode() {
        MappingBowtie2Job job = new MappingBowtie2Job();
        job.setValue("INPUT_FILES", "a.fastq\n");
        // No index file and no build inputs are set yet, so the job yields null instead of a
        // command.
        assertNull(job.getJobCommand());
        job.setValue("INPUT_INDEX_FILE", "/idx/genome.1.bt2");
        // A Bowtie2 index file name is cut back to its prefix, so /idx/genome.1.bt2 becomes
        // /idx/genome.
        assertTrue(job.getJobCommand().contains("Bowtie2_INPUT_INDEX_FILE=\"/idx/genome\""));
        job.setValue("INPUT_INDEX_CHOICE", "true");
        // Build mode now needs the FASTA and prefix instead of the index file, so the command is
        // null again.
        assertNull(job.getJobCommand());
    }
}
