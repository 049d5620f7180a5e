/*
 * Runs the bwa mapping job end to end. It builds an index from a random genome, then maps one
 * single-end library and one paired library, and checks that each BAM is indexed and holds mapped
 * reads. Finally it checks that setting an index file stores its prefix instead.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.TestData;
import com.calvetro.workflow.executer.BashHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MappingBwaJobTest {

    @TempDir
    File dir;

    @Test
    void buildsTheIndexAndWritesASortedIndexedBamPerLibrary() throws Exception {
        String genome = TestData.genome(new File(dir, "genome.fa"), 5000);
        TestData.reads(genome, 200, 60, new File(dir, "libA.fastq"), null);
        // The second file gives each read a mate, so libP is paired over _1 and _2 files and keeps
        // the shared name libP in the output.
        TestData.reads(genome, 200, 60, new File(dir, "libP_1.fastq"), new File(dir, "libP_2.fastq"));
        MappingBwaJob job = new MappingBwaJob();
        job.setValue("INPUT_OUTPUT_FOLDER", dir.getPath());
        job.setValue("INPUT_INDEX_CHOICE", "true");
        job.setValue("INPUT_INDEX_FASTA_FILE", dir + "/genome.fa");
        job.setValue("INPUT_FILES", dir + "/libA.fastq\n" + dir + "/libP_1.fastq," + dir + "/libP_2.fastq\n");
        String log = TestData.bash(BashHelper.getPreamble() + job.getJobCommand(), dir);
        System.out.println(log);
        // No prefix is set, so the built index is named after the FASTA and placed beside it.
        assertTrue(new File(dir, "genome.bwt").exists(), log);
        for (String library : new String[]{"libA", "libP"}) {
            File bam = new File(dir, "bwa/" + library + ".bam");
            assertTrue(new File(dir, "bwa/" + library + ".bam.bai").exists(), log);
            // -F 4 leaves out records flagged unmapped, so the count is of mapped reads.
            String mapped = TestData.bash("samtools view -c -F 4 " + bam, dir).trim();
            assertTrue(Integer.parseInt(mapped) > 0, log + mapped);
        }
        // an index file given instead is rewritten to its prefix
        job.setValue("INPUT_INDEX_FILE", dir + "/genome.fa.bwt");
        // The .bwt suffix is dropped, leaving genome.fa, the prefix bwa's index files share.
        assertEquals(dir + "/genome.fa", job.getValue("INPUT_INDEX_FILE"));
    }
}
