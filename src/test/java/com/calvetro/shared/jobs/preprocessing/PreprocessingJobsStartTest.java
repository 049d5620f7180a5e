/*
 * Runs the preprocessing jobs one at a time through run("job", <id>, out(), ...) on 150-read
 * libraries from reads(), then checks the files each job writes, the [CHECK] lines of its log and
 * the output list its generated script declares. Before a run, the inputs are often rewritten with
 * edit() to plant adapters, Ns or MIDs in chosen reads, so the expected counts follow from the
 * read indices. fq() and edit() both treat a file as four-line FASTQ records with no blank lines.
 * outputs() reads the script a finished job left in out(), so it must come after that job's run().
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.TestData;
import com.calvetro.shared.jobs.StartTestBase;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The preprocessing jobs, each run alone from the start on two small libraries. */
class PreprocessingJobsStartTest extends StartTestBase {

    /** Line k of every FASTQ record of a file (0 names, 1 sequences). */
    static List<String> fq(String path, int k) throws Exception {
        List<String> lines = Files.readAllLines(new File(path).toPath()), picked = new ArrayList<>();
        for (int i = k; i < lines.size(); i += 4) {
            picked.add(lines.get(i));
        }
        return picked;
    }

    /** Rewrites the sequence of every n-th read from the first (n = 0: every read), with qualities 40. */
    static void edit(String path, int n, java.util.function.UnaryOperator<String> sequence) throws Exception {
        List<String> lines = Files.readAllLines(new File(path).toPath());
        for (int i = 1; i < lines.size(); i += 4) {
            if (n == 0 || (i / 4) % n == 0) {
                lines.set(i, sequence.apply(lines.get(i)));
                // The quality line (i + 2) is rebuilt from the new sequence length, because
                // lines.get(i) already holds the edited sequence; 'I' is quality 40 in Phred+33,
                // so the edit leaves no low-quality base.
                lines.set(i + 2, "I".repeat(lines.get(i).length()));
            }
        }
        // The input file is overwritten in place, so later reads of it by the test see the edited
        // records.
        Files.write(new File(path).toPath(), lines);
    }

    /** The job's output list, as bash holds it after its script (run again from the output folder). */
    String outputs(String jobId) throws Exception {
        // The trailing exit line is cut out, because it would end bash before the appended declare
        // -p could print the arrays.
        String script = Files.readString(new File(out(), jobId + ".sh").toPath()).replace("\nexit ${_g_failed:-0}\n", "\n");
        // declare -p prints the arrays with their keys, so callers search the text for entries
        // like [0,1]="path".
        return TestData.bash(script + "declare -p " + jobId + "_OUTPUT_FILES " + jobId + "_OUTPUT_FILES_format\n", dir);
    }

    @Test
    void fastqcReportsEachFileWithTheContaminantsAndChecksTheQuality() throws Exception {
        // reads(..., true) gives the two mates as one comma-separated string, and INPUT_FILES
        // joins entries with ';' and mates with ','.
        String single = reads("s", false), pair = reads("p", true);
        File contaminants = new File(dir, "contaminants.txt");
        // The contaminant is the first 40 bases of the first single read, so FastQC is expected to
        // report it at 100% over 40bp in that file.
        Files.writeString(contaminants.toPath(), "Test_Contaminant\t" + fq(single, 1).get(0).substring(0, 40) + "\n");
        assertEquals(0, run("job", "FASTQC", out(), "INPUT_FILES=" + single + ";" + pair,
                "--contaminants=" + contaminants, "Q_Filter=40", "QP_Filter=99", "SC_Filter=1"));
        for (String name : new String[]{"s", "p_1", "p_2"}) {
            try (ZipFile zip = new ZipFile(out() + "/FASTQC/" + name + "/" + name + "_fastqc.zip")) {
                String data = new String(zip.getInputStream(zip.getEntry(name + "_fastqc/fastqc_data.txt")).readAllBytes());
                assertTrue(data.contains("Total Sequences\t150"), data);
                // Only the single file carries the contaminant; for the mates the first operand is
                // already true.
                assertTrue(!name.equals("s") || data.contains("\tTest_Contaminant (100% over 40bp)"), data);
            }
            // the last base (quality 20) is the 1% of positions below 40
            assertTrue(log("FASTQC").contains("[CHECK] [Pass] Filter Quality_Q40_in_99pct_of_bases_min_99pct on " + dir + "/" + name + ".fastq: Pass"), log("FASTQC"));
            // (?s) lets .* cross newlines, so the Fail line may sit anywhere in the log;
            // SC_Filter=1 allows only 1% deviation in sequence content.
            assertTrue(log("FASTQC").matches("(?s).*\\[CHECK] \\[Fail] Filter Sequence_content_deviation_[0-9.]+pct_max_1pct on " + dir + "/" + name + ".fastq: Fail.*"), log("FASTQC"));
        }
    }

    @Test
    void cutadaptTrimsTheAdapterOfSingleAndPairedReads() throws Exception {
        String single = reads("s", false), pair = reads("p", true);
        for (String file : (single + "," + pair).split(",")) {
            // Every read (n = 0) keeps its first 60 bases and gets the adapter appended, so a
            // correct trim gives back exactly those 60 bases.
            edit(file, 0, s -> s.substring(0, 60) + "AGATCGGAAGAGCACACGTCTGAACTCCAGTCACGATCGT");
        }
        // --minimum-length=30 is below the 60 bases left after trimming, so all 150 reads must
        // survive.
        assertEquals(0, run("job", "CUTADAPT", out(), "INPUT_FILES=" + single + ";" + pair, "--minimum-length=30"));
        for (String file : (single + "," + pair).split(",")) {
            List<String> trimmed = fq(out() + "/CUTADAPT/" + new File(file).getName(), 1);
            assertEquals(150, trimmed.size(), log("CUTADAPT"));
            for (int i = 0; i < 150; i++) {
                assertEquals(fq(file, 1).get(i).substring(0, 60), trimmed.get(i));
            }
        }
    }

    @Test
    void prinseqFiltersAndTrimsAndNamesThePairAfterItsMates() throws Exception {
        String single = reads("s", false), pair = reads("p", true);
        for (String file : new String[]{single, pair.split(",")[0]}) {
            // Only the single file and mate 1 get Ns, in reads 0, 10, … 140, which is 15 reads
            // each.
            edit(file, 10, s -> "NNNNN" + s.substring(5));
        }
        // -ns_max_n=0 drops every read holding an N (150 − 15 = 135 kept), and -trim_right=10 cuts
        // the 100-base reads to 90.
        assertEquals(0, run("job", "PRINSEQ", out(), "INPUT_FILES=" + single + ";" + pair, "-ns_max_n=0", "-trim_right=10"));
        String o = out() + "/PRINSEQ/";
        for (String name : new String[]{"s", "p_1", "p_2"}) {
            assertEquals(135, fq(o + name + ".fastq", 1).size(), log("PRINSEQ"));
            assertTrue(fq(o + name + ".fastq", 1).stream().allMatch(s -> s.length() == 90 && !s.contains("N")));
        }
        // Once the /1 and /2 suffixes are stripped, the two mate files must list the same names in
        // the same order.
        assertEquals(fq(o + "p_1.fastq", 0).toString().replace("/1", ""), fq(o + "p_2.fastq", 0).toString().replace("/2", ""));
        assertEquals(15, fq(o + "s_bad.fastq", 1).size());
        assertEquals(15, fq(o + "p_1_bad.fastq", 1).size(), log("PRINSEQ"));
        // The 15 mate-2 reads whose mate 1 was dropped go to p_2_singletons.
        assertEquals(15, fq(o + "p_2_singletons.fastq", 1).size());
        assertTrue(log("PRINSEQ").contains("[CHECK] [Pass] Filter PR on " + dir + "/p_2.fastq: Pass"), log("PRINSEQ"));
        String outputs = outputs("PRINSEQ");
        // By these checks the keys are [mate,entry]: the single file is entry 0 and the pair is
        // entry 1, with mates at 0 and 1.
        assertTrue(outputs.contains("[0,0]=\"" + o + "s.fastq\"") && outputs.contains("[0,1]=\"" + o + "p_1.fastq\"")
                && outputs.contains("[1,1]=\"" + o + "p_2.fastq\""), outputs);
        assertTrue(outputs.contains("PRINSEQ_OUTPUT_FILES_format=\"FASTQ\""), outputs);
        // FASTA output from FASTQ input is listed as FASTA.
        assertEquals(0, run("job", "PRINSEQ", out(), "INPUT_FILES=" + single, "-out_format=1"));
        assertTrue(new File(o, "s.fasta").length() > 0, log("PRINSEQ"));
        // outputs() runs again for the message, because Java evaluates that argument before the
        // assertion.
        assertTrue(outputs("PRINSEQ").contains("PRINSEQ_OUTPUT_FILES_format=\"FASTA\""), outputs("PRINSEQ"));
    }

    @Test
    void trimmomaticRunsTheChosenStepsAndListsItsOutputsByEntry() throws Exception {
        String single = reads("s", false), pair = reads("p", true);
        // windowSize=1 and requiredQuality=30 make a one-base sliding window; MINLEN=50 is below
        // the 99 bases left, so no read is dropped.
        assertEquals(0, run("job", "trimmomatic", out(), "INPUT_FILES=" + single + ";" + pair, "STEP_SELECTED=SLIDINGWINDOW;MINLEN", "windowSize=1", "requiredQuality=30", "MINLEN=50"));
        String o = out() + "/trimmomatic/";
        for (String name : new String[]{"s", "p_1", "p_2"}) {
            List<String> trimmed = fq(o + name + ".fastq", 1);
            assertEquals(150, trimmed.size(), log("trimmomatic"));
            // SLIDINGWINDOW:1:30 drops the last base, of quality 20
            assertTrue(trimmed.stream().allMatch(s -> s.length() == 99), trimmed.toString());
        }
        String outputs = outputs("trimmomatic");
        assertTrue(outputs.contains("[0,0]=\"" + o + "s.fastq\""), outputs);
        assertTrue(outputs.contains("[0,1]=\"" + o + "p_1.fastq\"") && outputs.contains("[1,1]=\"" + o + "p_2.fastq\""), outputs);
        // No key may have an empty entry index such as "[0,]".
        assertTrue(!outputs.contains(",]"), outputs);
    }

    @Test
    void fastqIntersectKeepsTheReadsOfBothMatesInTheOrderOfMate1() throws Exception {
        String[] a = reads("a", true).split(","), b = reads("b", true).split(",");
        List<String> mate1 = Files.readAllLines(new File(a[0]).toPath()), mate2 = Files.readAllLines(new File(a[1]).toPath());
        List<String> kept1 = new ArrayList<>(), kept2 = new ArrayList<>();
        // Mate 1 loses reads where r % 7 == 0 (22 reads: 0…147), mate 2 those where r % 5 == 0 (30
        // reads: 0…145); 5 reads (0, 35, 70, 105, 140) are lost from both.
        for (int r = 0; r < 150; r++) {
            if (r % 7 != 0) kept1.addAll(mate1.subList(4 * r, 4 * r + 4));
            // Inserting at 0 reverses mate 2, so the job must restore the mate-1 order itself.
            if (r % 5 != 0) kept2.addAll(0, mate2.subList(4 * r, 4 * r + 4));
        }
        Files.write(new File(a[0]).toPath(), kept1);
        Files.write(new File(a[1]).toPath(), kept2);
        assertEquals(0, run("job", "FastqIntersect", out(), "INPUT_FILES=" + a[0] + "," + a[1] + ";" + b[0] + "," + b[1], "-Xmx=1"));
        String o = out() + "/FastqIntersect/";
        List<String> names1 = fq(o + "a_1.fastq", 0), names2 = fq(o + "a_2.fastq", 0);
        // 150 − 22 − 30 + 5 = 98 reads remain in both mates.
        assertEquals(150 - 22 - 30 + 5, names1.size(), log("FastqIntersect"));
        assertEquals(names1.toString().replace("/1", ""), names2.toString().replace("/2", ""));
        // Library b is untouched, so its mate 2 must come out unchanged.
        assertEquals(fq(b[1], 1), fq(o + "b_2.fastq", 1));
        assertTrue(new File(o, "summary/a_1_a_2_summary.txt").length() > 0);
    }

    @Test
    void fastqCollapserRemovesDuplicateReadsAndPairs() throws Exception {
        // The inner dot in "s.trim" checks that the output keeps the full name, s.trim.fastq.
        String single = reads("s.trim", false);
        String[] pair = reads("p", true).split(",");
        for (String file : new String[]{single, pair[0], pair[1]}) {
            // Doubling each file makes every read appear exactly twice.
            Files.writeString(new File(file).toPath(), Files.readString(new File(file).toPath()).repeat(2));
        }
        assertEquals(0, run("job", "FastqCollapser", out(), "INPUT_FILES=" + single + ";" + pair[0] + "," + pair[1]));
        String o = out() + "/FastqCollapser/";
        List<String> reads = fq(o + "s.trim.fastq", 1);
        // The kept count must equal the number of distinct sequences in the doubled input.
        assertEquals(new HashSet<>(fq(single, 1)).size(), reads.size(), log("FastqCollapser"));
        assertEquals(reads.size(), new HashSet<>(reads).size());
        HashSet<String> pairs = new HashSet<>();
        // 300 is the 150 pairs twice over; a pair counts once per distinct pair of mate sequences.
        for (int i = 0; i < 300; i++) {
            pairs.add(fq(pair[0], 1).get(i) + fq(pair[1], 1).get(i));
        }
        assertEquals(pairs.size(), fq(o + "p_1.fastq", 1).size());
        assertEquals(fq(o + "p_1.fastq", 0).toString().replace("/1", ""), fq(o + "p_2.fastq", 0).toString().replace("/2", ""));
        String outputs = outputs("FastqCollapser");
        assertTrue(outputs.contains("[0,0]=\"" + o + "s.trim.fastq\"") && outputs.contains("[1,1]=\"" + o + "p_2.fastq\""), outputs);
    }

    @Test
    void fastqMidCleanerSortsReadsByTheirMids() throws Exception {
        // otherReverse is the reverse complement of other.
        String mid = "ACGAGTGCGT", other = "ACGCTCGACA", otherReverse = "TGTCGAGCGT";
        File mids = new File(dir, "mids.txt");
        Files.writeString(mids.toPath(), "MID1\t" + mid + "\nMID2\t" + other + "\n");
        String first = reads("m1", false), second = reads("m2", false);
        for (String file : new String[]{first, second}) {
            // All reads are cut to 50 bases first, so any length change later comes from the job.
            edit(file, 0, s -> s.substring(0, 50));
            // reads 0, 4, 8...: adapter and one MID; reads 2, 6, 10...: a MID in both orientations; odd reads: none
            edit(file, 4, s -> "TCAG" + mid + s);
            // Reads already starting with the adapter and MID (0, 4, 8…) are left as they are; the
            // rest of 2, 6, 10… get other at the 5' end and its reverse complement at the 3' end.
            edit(file, 2, s -> s.startsWith("TCAG" + mid) ? s : other + s + otherReverse);
        }
        assertEquals(0, run("job", "FastqMidCleaner", out(), "INPUT_FASTQ_FILE=" + first + ";" + second,
                "INPUT_MID_FILE=" + mids, "INPUT_5_ADAPTERS=TCAG", "-Xmx=1"));
        for (String name : new String[]{"m1", "m2"}) {
            String o = out() + "/FastqMidCleaner/" + name;
            // Reads 0…148 in steps of 4 give 38, reads 2…146 in steps of 4 give 37, and the 75 odd
            // reads carry no MID.
            assertEquals(38, fq(o + "_single_mid.fastq", 1).size(), log("FastqMidCleaner"));
            assertEquals(37, fq(o + "_both_mid.fastq", 1).size());
            assertEquals(75, fq(o + "_no_mid.fastq", 1).size());
            // Single-MID reads must be back to 50 bases, so the four adapter bases and the ten MID
            // bases are both removed.
            assertTrue(fq(o + "_single_mid.fastq", 1).stream().allMatch(s -> s.length() == 50));
        }
        // -Xmx=1 has to reach the script as the heap-size variable.
        assertTrue(Files.readString(new File(out(), "FastqMidCleaner.sh").toPath()).contains("FastqMidCleaner_JAVA_MAX_HEAP_SIZE=\"1\"\n"));
    }
}
