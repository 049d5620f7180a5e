/*
 * Writes tiny hand-made FASTQ and FASTA pairs named lib.R1 and lib.R2 into dir, runs one
 * FASTX-Toolkit job per test from the start, and compares each output file to the exact expected
 * text, or checks that it begins with the PNG signature. inputs() writes both files and returns
 * them joined by ';', the list form the jobs take. job() builds the argument array and requires
 * exit code 0, and output() requires the file to exist, showing the job log when it does not. Each
 * test rewrites its inputs, so no test depends on another.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.StartTestBase;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The FASTX-Toolkit jobs, each run alone from the start on two files named like mates (lib.R1, lib.R2). */
class FastxJobsStartTest extends StartTestBase {

    /**
     * Twenty 'I' characters, each quality 40 in Phred+33.
     */
    static final String Q20 = "IIIIIIIIIIIIIIIIIIII";
    /**
     * r1 and r2 share a sequence, but r2's last ten bases are '#' (quality 2); r3 has a different
     * sequence.
     */
    static final String R1 = "@r1\nACGTACGTAACCTTAAGGTT\n+\n" + Q20 + "\n@r2\nACGTACGTAACCTTAAGGTT\n+\nIIIIIIIIII##########\n"
            + "@r3\nTTTTGGGGCCCCAAAATTTT\n+\n" + Q20 + "\n";
    /**
     * q1 is a single repeated base, and q2 holds an N at position 17.
     */
    static final String R2 = "@q1\nGGGGGGGGGGGGGGGGGGGG\n+\n" + Q20 + "\n@q2\nAACCGGTTAACCGGTTNACG\n+\n" + Q20 + "\n";

    /** Writes dir/lib.R1.ext and dir/lib.R2.ext; returns them as a list value. */
    private String inputs(String ext, String first, String second) throws Exception {
        Files.writeString(new File(dir, "lib.R1." + ext).toPath(), first);
        Files.writeString(new File(dir, "lib.R2." + ext).toPath(), second);
        return dir + "/lib.R1." + ext + ";" + dir + "/lib.R2." + ext;
    }

    private String fastq() throws Exception {
        return inputs("fastq", R1, R2);
    }

    private String fasta() throws Exception {
        // s1 is split over two lines, "empty" has no sequence, and s3 and t1 contain U, so the
        // FASTA tests can cover joining, empty records and RNA.
        return inputs("fa", ">s1\nACGTAC\nGTACGT\n>empty\n>s3\nUUAACCGG\n", ">t1\nACGUACGU\n");
    }

    /** Runs the job from the start; it must succeed. */
    private void job(String id, String... values) throws Exception {
        // The fixed arguments "job", the id and out() come first, followed by the job's own
        // values.
        String[] args = Stream.concat(Stream.of("job", id, out()), Arrays.stream(values)).toArray(String[]::new);
        assertEquals(0, run(args));
    }

    /** The output file of the job, which must exist. */
    private File output(String job, String name) throws Exception {
        File file = new File(out(), job + "/" + name);
        assertTrue(file.exists(), file + " missing; log:\n" + log(job));
        return file;
    }

    private String result(String job, String name) throws Exception {
        return Files.readString(output(job, name).toPath());
    }

    private void assertPng(String job, String name) throws Exception {
        // copyOf pads with zeros, so a file shorter than eight bytes fails the comparison instead
        // of throwing.
        byte[] head = Arrays.copyOf(Files.readAllBytes(output(job, name).toPath()), 8);
        // These eight bytes are the standard PNG file signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head, name);
    }

    @Test
    void fastqToFasta() throws Exception {
        job("FASTQ_to_FASTA", "INPUT_FASTQ_FILE=" + fastq());
        assertEquals(">r1\nACGTACGTAACCTTAAGGTT\n>r2\nACGTACGTAACCTTAAGGTT\n>r3\nTTTTGGGGCCCCAAAATTTT\n", result("FASTQ_to_FASTA", "lib.R1.fasta"));
        // Only q1 is expected; q2, which holds an N, is absent.
        assertEquals(">q1\nGGGGGGGGGGGGGGGGGGGG\n", result("FASTQ_to_FASTA", "lib.R2.fasta"));
    }

    @Test
    void fastaFormatterTabulates() throws Exception {
        job("FASTX_FASTA_Formatter", "INPUT_FASTA_FILE=" + fasta(), "-t=true");
        // With -t=true each record becomes name TAB sequence: s1's two lines are joined, and the
        // empty record does not appear.
        assertEquals("s1\tACGTACGTACGT\ns3\tUUAACCGG\n", result("FASTX_FASTA_Formatter", "lib.R1.fa"));
        assertEquals("t1\tACGUACGU\n", result("FASTX_FASTA_Formatter", "lib.R2.fa"));
    }

    @Test
    void clippingHistogramDrawsPngs() throws Exception {
        job("FASTX_Clipping_Histogram", "INPUT_FASTA_FILE=" + fasta());
        assertPng("FASTX_Clipping_Histogram", "lib.R1.png");
        assertPng("FASTX_Clipping_Histogram", "lib.R2.png");
    }

    @Test
    void nucleotidesChangerTurnsRnaIntoDna() throws Exception {
        job("FASTX_Nucleotides_Changer", "INPUT_FASTA_FILE=" + fasta(), "auto_1=RNA-to-DNA");
        assertTrue(result("FASTX_Nucleotides_Changer", "lib.R1.fa").endsWith(">s3\nTTAACCGG\n"));
        assertEquals(">t1\nACGTACGT\n", result("FASTX_Nucleotides_Changer", "lib.R2.fa"));
    }

    @Test
    void qualityChartDrawsTheStatsOfBothFiles() throws Exception {
        job("FASTX_Stats", "INPUT_FASTA_FILE=" + fastq());
        // Quality_Chart reads the stats files from FASTX_Stats, so that job runs first in this
        // test.
        String stats = out() + "/FASTX_Stats/lib.R1_stats.txt;" + out() + "/FASTX_Stats/lib.R2_stats.txt";
        job("FASTX_Quality_Chart", "INPUT_FASTA_FILE=" + stats, "-t=lib");
        assertPng("FASTX_Quality_Chart", "lib.R1_stats.png");
        assertPng("FASTX_Quality_Chart", "lib.R2_stats.png");
    }

    @Test
    void qualityFilterDropsTheLowQualityRead() throws Exception {
        // r2 has only 10 of its 20 bases at quality 30 or more (50%), below -p=80, so only r2 is
        // dropped.
        job("FASTX_Quality_Filter", "INPUT_FASTA_FILE=" + fastq(), "-q=30", "-p=80");
        assertEquals(R1.replace("@r2\nACGTACGTAACCTTAAGGTT\n+\nIIIIIIIIII##########\n", ""), result("FASTX_Quality_Filter", "lib.R1.fastq"));
        assertEquals(R2, result("FASTX_Quality_Filter", "lib.R2.fastq"));
    }

    @Test
    void artifactsFilterDropsTheSingleBaseRead() throws Exception {
        // Only q1, made of one base, counts as an artifact; all three R1 reads are kept.
        job("FASTX_Artifacts_Filter", "INPUT_FASTA_FILE=" + fastq());
        assertEquals(R1, result("FASTX_Artifacts_Filter", "lib.R1.fastq"));
        assertEquals("@q2\nAACCGGTTAACCGGTTNACG\n+\n" + Q20 + "\n", result("FASTX_Artifacts_Filter", "lib.R2.fastq"));
    }

    @Test
    void barcodeSplitterWritesAFileSetPerInput() throws Exception {
        // --bol matches barcodes at the read start: r1 and r2 begin ACGT (BC1), q1 begins GGGG
        // (BC2), and r3 and q2 match neither.
        Files.writeString(new File(dir, "barcodes.txt").toPath(), "# id barcode\nBC1 ACGT\nBC2 GGGG\n");
        job("FASTX_Barcode_Splitter", "FASTA_FILE=" + fastq(), "BARCODE_FILE=" + dir + "/barcodes.txt", "--bol=true");
        String job = "FASTX_Barcode_Splitter";
        assertEquals(R1.substring(0, R1.indexOf("@r3")), result(job, "lib.R1_BC1"));
        assertEquals(R1.substring(R1.indexOf("@r3")), result(job, "lib.R1_unmatched"));
        assertEquals(R2.substring(0, R2.indexOf("@q2")), result(job, "lib.R2_BC2"));
        assertEquals(R2.substring(R2.indexOf("@q2")), result(job, "lib.R2_unmatched"));
    }

    @Test
    void clipperCutsTheAdapter() throws Exception {
        // CCTTAAGG starts after ten bases in r1 and r2, so they are cut to ACGTACGTAA, which still
        // passes -l=5; r3 has no adapter and stays whole, and q2, which holds an N, is absent from
        // R2.
        job("FASTX_Clipper", "INPUT_FASTA_FILE=" + fastq(), "-a=CCTTAAGG", "-l=5");
        assertEquals("@r1\nACGTACGTAA\n+\nIIIIIIIIII\n@r2\nACGTACGTAA\n+\nIIIIIIIIII\n@r3\nTTTTGGGGCCCCAAAATTTT\n+\n" + Q20 + "\n",
                result("FASTX_Clipper", "lib.R1.fastq"));
        assertEquals("@q1\nGGGGGGGGGGGGGGGGGGGG\n+\n" + Q20 + "\n", result("FASTX_Clipper", "lib.R2.fastq"));
    }

    @Test
    void collapserWritesCountedFasta() throws Exception {
        job("FASTX_Collapser", "INPUT_FASTA_FILE=" + fastq());
        // The headers read rank-count: r1 and r2 are identical, giving ">1-2".
        assertEquals(">1-2\nACGTACGTAACCTTAAGGTT\n>2-1\nTTTTGGGGCCCCAAAATTTT\n", result("FASTX_Collapser", "lib.R1.fasta"));
        assertEquals(">1-1\nGGGGGGGGGGGGGGGGGGGG\n>2-1\nAACCGGTTAACCGGTTNACG\n", result("FASTX_Collapser", "lib.R2.fasta"));
        // The collapser writes FASTA only, so no FASTQ may appear in its output folder.
        assertFalse(new File(out(), "FASTX_Collapser/lib.R1.fastq").exists());
    }

    @Test
    void nucleotideDistributionDrawsPngs() throws Exception {
        job("FASTX_Nucleotide_Distribution", "INPUT_FASTA_FILE=" + fastq(), "-t=lib");
        assertPng("FASTX_Nucleotide_Distribution", "lib.R1.png");
        assertPng("FASTX_Nucleotide_Distribution", "lib.R2.png");
    }

    @Test
    void renamerNamesReadsBySequence() throws Exception {
        job("FASTX_Renamer", "INPUT_FASTA_FILE=" + fastq(), "-n=SEQ");
        assertTrue(result("FASTX_Renamer", "lib.R1.fastq").startsWith("@ACGTACGTAACCTTAAGGTT\nACGTACGTAACCTTAAGGTT\n+\n"));
        assertEquals(R2.replace("@q1", "@GGGGGGGGGGGGGGGGGGGG").replace("@q2", "@AACCGGTTAACCGGTTNACG"), result("FASTX_Renamer", "lib.R2.fastq"));
    }

    @Test
    void reverseComplementReversesQualitiesToo() throws Exception {
        job("FASTX_Reverse_Complement", "INPUT_FASTA_FILE=" + fastq());
        // The sequence is reverse-complemented and the quality string is reversed, so r2's '#' run
        // moves to the front.
        assertTrue(result("FASTX_Reverse_Complement", "lib.R1.fastq").contains("@r2\nAACCTTAAGGTTACGTACGT\n+\n##########IIIIIIIIII\n"));
        assertEquals("@q1\nCCCCCCCCCCCCCCCCCCCC\n+\n" + Q20 + "\n@q2\nCGTNAACCGGTTAACCGGTT\n+\n" + Q20 + "\n",
                result("FASTX_Reverse_Complement", "lib.R2.fastq"));
    }

    @Test
    void statsCountsQualitiesAndBasesPerCycle() throws Exception {
        job("FASTX_Stats", "INPUT_FASTA_FILE=" + fastq());
        String stats1 = result("FASTX_Stats", "lib.R1_stats.txt");
        assertTrue(stats1.startsWith("column\tcount\tmin\tmax\tsum\tmean\tQ1\tmed\tQ3\tIQR\tlW\trW\tA_Count"), stats1);
        // Cycle 11 holds qualities 40 (r1), 2 (r2) and 40 (r3): count 3, min 2, max 40, sum 82,
        // mean 82 / 3 = 27.33.
        assertTrue(stats1.contains("\n11\t3\t2\t40\t82\t27.33\t"), stats1);
        // Cycle 17 has q1's G and q2's N, both quality 40, so the base counts end A 0, C 0, G 1, T
        // 0, N 1, with a maximum count of 2.
        assertTrue(result("FASTX_Stats", "lib.R2_stats.txt").contains("\n17\t2\t40\t40\t80\t40.00\t40\t40\t40\t0\t40\t40\t0\t0\t1\t0\t1\t2\n"));
    }

    @Test
    void trimmerKeepsBasesThreeToTen() throws Exception {
        // -f=3 and -l=10 keep bases 3 to 10 (1-based), eight bases: ACGTACGTAA becomes GTACGTAA.
        job("FASTX_Trimmer", "INPUT_FASTA_FILE=" + fastq(), "-f=3", "-l=10");
        assertTrue(result("FASTX_Trimmer", "lib.R1.fastq").startsWith("@r1\nGTACGTAA\n+\nIIIIIIII\n@r2\nGTACGTAA\n+\nIIIIIIII\n@r3\nTTGGGGCC\n"));
        assertEquals("@q1\nGGGGGGGG\n+\nIIIIIIII\n@q2\nCCGGTTAA\n+\nIIIIIIII\n", result("FASTX_Trimmer", "lib.R2.fastq"));
    }
}
