/*
 * Runs the CUTADAPT job on a single-end library and an R1/R2 pair whose reads all end in a known
 * adapter. It checks that every read is cut back to its 40 random bases and that the job's output
 * list keeps the pair together. The fixed Random seed makes the reads the same on every run.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.TestData;
import com.calvetro.workflow.executer.BashHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PreProcessingCUTADAPTJobTest {

    @TempDir
    File dir;

    /** 100 reads of 40 random bases followed by the adapter and some filler. */
    static void readsWithAdapter(File fastq, Random random) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            StringBuilder read = new StringBuilder();
            for (int j = 0; j < 40; j++) {
                read.append("ACGT".charAt(random.nextInt(4)));
            }
            // The adapter and its filler add 33 bases, so each read is 73 long and only adapter
            // trimming brings it back to 40.
            read.append("AGATCGGAAGAGC").append("ACACGTCTGAACTCCAGTCA");
            // Every base gets the same quality 'I', so read length depends only on where the
            // adapter starts.
            text.append("@r").append(i).append("\n").append(read).append("\n+\n").append("I".repeat(read.length())).append("\n");
        }
        Files.writeString(fastq.toPath(), text);
    }

    @Test
    void trimsTheAdapterFromSingleAndPairedLibraries() throws Exception {
        Random random = new Random(11);
        for (String name : new String[]{"single", "pair_R1", "pair_R2"}) {
            readsWithAdapter(new File(dir, name + ".fastq"), random);
        }
        PreProcessingCUTADAPTJob job = new PreProcessingCUTADAPTJob();
        job.setValue("INPUT_OUTPUT_FOLDER", dir.getPath());
        job.setValue("INPUT_FILES", dir + "/single.fastq\n" + dir + "/pair_R1.fastq," + dir + "/pair_R2.fastq\n");
        // Reads shorter than 30 after trimming would be dropped; all stay at 40, so none are.
        job.setValueByCMDSwitch("--minimum-length", "30");
        // declare -p prints the CUTADAPT_OUTPUT_FILES array after the job, putting its keys and
        // paths in the log.
        String log = TestData.bash(BashHelper.getPreamble() + job.getJobCommand() + "declare -p CUTADAPT_OUTPUT_FILES\n", dir);
        System.out.println(log);
        for (String name : new String[]{"single", "pair_R1", "pair_R2"}) {
            List<String> lines = Files.readAllLines(new File(dir, "CUTADAPT/" + name + ".fastq").toPath());
            // 400 lines are 100 four-line records, so no read was lost.
            assertEquals(400, lines.size(), log);
            // Starting at 1 and stepping by 4 visits the sequence line of each record.
            for (int i = 1; i < lines.size(); i += 4) {
                assertEquals(40, lines.get(i).length(), name + " read " + lines.get(i));
                assertFalse(lines.get(i).contains("AGATCGGAAGAGC"));
            }
        }
        // the pair stays a pair in the output list
        assertTrue(log.contains("[1,1]=\"" + dir + "/CUTADAPT/pair_R2.fastq\""), log);
        assertTrue(log.contains("[0,1]=\"" + dir + "/CUTADAPT/pair_R1.fastq\""), log);
        assertTrue(log.contains("[0,0]=\"" + dir + "/CUTADAPT/single.fastq\""), log);
    }
}
