/*
 * Runs each samtools post-processing job through the StartTestBase runner on two tiny BAMs whose
 * reads are all known, then reads the results back with samtools. bams writes a 200-base reference
 * and builds both BAMs from hand-made SAM text. It also sets ref, which sam and assertPileup read,
 * so bams must run first. Every expected position, count and depth follows from the start and mapQ
 * pairs passed to sam.
 */
package com.calvetro.shared.jobs.postprocessing.samtools;

import com.calvetro.shared.TestData;
import com.calvetro.shared.jobs.StartTestBase;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The samtools post-processing jobs, each run alone from the start on two small BAMs. */
class SamtoolsJobsStartTest extends StartTestBase {

    /**
     * Holds the reference bases set by bams; reads copy their bases from it, so each read matches
     * the reference exactly.
     */
    String ref;

    /** dir/ref.fa (indexed) and dir/a.bam (reads at 61, 41, 21, mapQ 60, 60, 5) and dir/b.bam (reads at 31, 11, mapQ 60); sorted or not. */
    String bams(boolean sorted) throws Exception {
        ref = TestData.genome(new File(dir, "ref.fa"), 200);
        // set -e stops at the first failing command, and the b.bam size check below then fails
        // with the output as its message.
        String script = "set -e\ncd " + dir + "\nsamtools faidx ref.fa\n"
                + sam("a", sorted, 60, 60, 40, 60, 20, 5) + sam("b", sorted, 30, 60, 10, 60);
        String output = TestData.bash(script, dir);
        assertTrue(new File(dir, "b.bam").length() > 0, output);
        return dir + "/a.bam;" + dir + "/b.bam";
    }

    /** A BAM of 30-base reads named NAME_k, given as (0-based start, mapQ) pairs in descending order, reversed when sorted. */
    String sam(String name, boolean sorted, int... startMapq) {
        StringBuilder sam = new StringBuilder("@HD\tVN:1.6\tSO:unknown\n@SQ\tSN:chr1\tLN:200\n");
        for (int k = 0; k < startMapq.length; k += 2) {
            // Pairs arrive in descending start order; when sorted, k walks them from the last pair
            // back. With six values, k=0 picks i=4 (start 20), then i=2, then i=0, and the name
            // keeps i/2, so a_2 is always the read at 20.
            int i = sorted ? startMapq.length - 2 - k : k;
            int start = startMapq[i];
            // SAM positions are 1-based, hence start + 1, and the 30M read copies ref from start
            // to start + 30, so every start must be at most 170.
            sam.append(name).append('_').append(i / 2).append("\t0\tchr1\t").append(start + 1).append('\t').append(startMapq[i + 1])
                    .append("\t30M\t*\t0\t0\t").append(ref, start, start + 30).append('\t').append("I".repeat(30)).append('\n');
        }
        // Tabs and newlines become \t and \n escapes inside single quotes for printf to expand,
        // and the trailing '-' makes samtools view read the SAM from stdin.
        return "printf '" + sam.toString().replace("\t", "\\t").replace("\n", "\\n") + "' | samtools view -b -o " + name + ".bam -\n";
    }

    String samtools(String args) throws Exception {
        return TestData.bash("samtools " + args, dir);
    }

    @Test
    void sortsEachBam() throws Exception {
        String bams = bams(false);
        assertEquals(0, run("job", "samtools_sort", out(), "INPUT_FILES=" + bams, "-l=9"), log("samtools_sort"));
        // cut -f4 lists the positions, so the unsorted 61, 41, 21 must come out in ascending
        // order.
        assertEquals("21\n41\n61\n", samtools("view " + out() + "/samtools_sort/a.bam | cut -f4"), log("samtools_sort"));
        assertEquals("11\n31\n", samtools("view " + out() + "/samtools_sort/b.bam | cut -f4"));
        // Asked for SAM, it writes SAM text under a .sam name.
        assertEquals(0, run("job", "samtools_sort", dir + "/sam", "INPUT_FILES=" + bams, "-O=Sam"));
        // The SO:coordinate header shows that plain SAM text was written, and that it is sorted.
        assertTrue(Files.readString(new File(dir, "sam/samtools_sort/b.sam").toPath()).startsWith("@HD\tVN:1.6\tSO:coordinate"), log("samtools_sort"));
    }

    @Test
    void indexesEachBamAsBaiOrCsi() throws Exception {
        String bams = bams(true);
        assertEquals(0, run("job", "samtools_index", out(), "INPUT_FILES=" + bams), log("samtools_index"));
        assertTrue(new File(out(), "samtools_index/a.bam.bai").length() > 0, log("samtools_index"));
        // chr1 of length 200 has 3 mapped and 0 unmapped reads, followed by the '*' line for
        // unplaced reads.
        assertEquals("chr1\t200\t3\t0\n*\t0\t0\t0\n", samtools("idxstats " + out() + "/samtools_index/a.bam"));
        // The index type is the job's first option, auto_1.
        assertEquals(0, run("job", "samtools_index", dir + "/csi", "INPUT_FILES=" + bams, "auto_1=CSI"));
        assertTrue(new File(dir, "csi/samtools_index/b.bam.csi").length() > 0, log("samtools_index"));
        assertFalse(new File(dir, "csi/samtools_index/b.bam.bai").exists());
        // b holds two reads, so 2 are mapped.
        assertEquals("chr1\t200\t2\t0\n*\t0\t0\t0\n", samtools("idxstats " + dir + "/csi/samtools_index/b.bam"));
    }

    @Test
    void mergesTheBamsIntoOneInTheOutputFolder() throws Exception {
        assertEquals(0, run("job", "samtools_merge", out(), "INPUT_FILES=" + bams(true), "INPUT_SAMPLE_NAME=both"), log("samtools_merge"));
        // The reads of both sorted inputs are interleaved by position (11, 21, 31, 41, 61), and
        // the names show which BAM each came from.
        assertEquals("b_1\t11\na_2\t21\nb_0\t31\na_1\t41\na_0\t61\n",
                samtools("view " + out() + "/samtools_merge/both.bam | cut -f1,4"), log("samtools_merge"));
    }

    @Test
    void pilesUpEachBamAgainstTheReference() throws Exception {
        assertEquals(0, run("job", "samtools_mpileup", out(), "INPUT_REF_FASTA=" + dir + "/ref.fa", "INPUT_BAM_FILES=" + bams(true),
                "--min-MQ=20"), log("samtools_mpileup"));
        // a_2 (21-50) has mapQ 5 and is left out: a covers 41-90, twice on 61-70; b covers 11-60, twice on 31-40.
        assertPileup("a", 41, 90, 61, 70);
        assertPileup("b", 11, 60, 31, 40);
    }

    /**
     * Expects one line per position from `from` to `to`, each starting with chr1, the position,
     * the reference base (charAt(position - 1) for the 1-based position) and the depth. The depth
     * is 2 inside twiceFrom..twiceTo and 1 elsewhere.
     */
    void assertPileup(String name, int from, int to, int twiceFrom, int twiceTo) throws Exception {
        String[] lines = Files.readString(new File(out(), "samtools_mpileup/" + name + ".mpileup").toPath()).split("\n");
        assertEquals(to - from + 1, lines.length, log("samtools_mpileup"));
        for (int i = 0; i < lines.length; i++) {
            int position = from + i, depth = position >= twiceFrom && position <= twiceTo ? 2 : 1;
            assertTrue(lines[i].startsWith("chr1\t" + position + "\t" + ref.charAt(position - 1) + "\t" + depth + "\t"), lines[i]);
        }
    }
}
