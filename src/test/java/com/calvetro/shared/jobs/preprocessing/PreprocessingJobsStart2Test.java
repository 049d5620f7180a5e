/*
 * Runs three preprocessing jobs alone through the StartTestBase runner on hand-built inputs and
 * compares the outputs with what those inputs predict. fastq and write produce reads with all-'I'
 * qualities, and registered reruns a job's saved script to list the outputs it records. The canu
 * test judges reads and contigs by the share of their 21-mers found on either strand of the
 * genome. It swaps in small-machine ~/.canu defaults for the run and puts the old file back
 * afterwards. The seeded Random feeds the long-read starts and lengths and withErrors.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.TestData;
import com.calvetro.shared.jobs.StartTestBase;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** FastqCsvTrimmer, platanus_internal_trim and correct_trim_pacbio run alone from the start. */
class PreprocessingJobsStart2Test extends StartTestBase {

    /**
     * The junction sits between random flanks, and the platanus test expects each mate to be cut
     * right before it.
     */
    static final String NEXTERA_JUNCTION = "CTGTCTCTTATACACATCTAGATGTGTATAAGAGACAG";
    /**
     * The seed makes the long-read layout and the errors in withErrors repeat on every run.
     */
    final Random random = new Random(11);

    @Test
    void fastqCsvTrimmerTrimsTheReadsOfItsPslTableAndDividesTheRest() throws Exception {
        write("fq/s1.fastq", fastq("r1", "ACGTACGTAAGGCCTT") + fastq("r2", "TTTTGGGGCCCCAAAA") + fastq("r3", "GGGGAAAACCCCTTTT"));
        // psl rows: match in column 1, read name in 10, start and end in 12 and 13; r2 matches too little.
        write("psl/s1.psl", "14\t0\t0\t0\t0\t0\t0\t0\t+\tr1\t16\t2\t8\tchr1\t100\t0\t6\n"
                + "5\t0\t0\t0\t0\t0\t0\t0\t+\tr2\t16\t0\t4\tchr1\t100\t0\t4\n");
        // INPUT_CREATE_DIVIDED_OUTPUTS splits the results into _match and _nomatch files, and
        // -min_match sets how many matching bases a row needs.
        assertEquals(0, run("job", "FastqCsvTrimmer", out(), "INPUT_FASTQ_FILE=" + dir + "/fq", "INPUT_CSV_FOLDER=" + dir + "/psl",
                "INPUT_CREATE_DIVIDED_OUTPUTS=true", "-min_match=10"));
        // r1 matches 14 bases, clearing 10, so its read is cut from 2 to 8, which is ACGTACGT...
        // substring(2, 8) = GTACGT. r2 matches only 5 and r3 has no row, so both stay whole in the
        // nomatch file.
        assertEquals(fastq("r1", "GTACGT"), read("out/FastqCsvTrimmer/s1_match.fastq"), log("FastqCsvTrimmer"));
        assertEquals(fastq("r2", "TTTTGGGGCCCCAAAA") + fastq("r3", "GGGGAAAACCCCTTTT"), read("out/FastqCsvTrimmer/s1_nomatch.fastq"));
    }

    @Test
    void platanusCutsBothMatesAtTheJunctionAndRegistersBoth() throws Exception {
        StringBuilder mates1 = new StringBuilder(), mates2 = new StringBuilder(), trimmed1 = new StringBuilder(), trimmed2 = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // The flanks differ, 40 and 30 bases, so each mate's cut point is checked on its own.
            String left1 = TestData.randomBases(40), left2 = TestData.randomBases(30);
            mates1.append(fastq("p" + i + "/1", left1 + NEXTERA_JUNCTION + TestData.randomBases(22)));
            mates2.append(fastq("p" + i + "/2", left2 + NEXTERA_JUNCTION + TestData.randomBases(32)));
            trimmed1.append(fastq("p" + i + "/1", left1));
            trimmed2.append(fastq("p" + i + "/2", left2));
        }
        write("mp_1.fastq", mates1.toString());
        write("mp_2.fastq", mates2.toString());
        assertEquals(0, run("job", "platanus_internal_trim", out(), "INPUT_FILES=" + dir + "/mp_1.fastq," + dir + "/mp_2.fastq"));
        String folder = out() + "/platanus_internal_trim/";
        assertEquals(trimmed1.toString(), read("out/platanus_internal_trim/mp_1.fastq"), log("platanus_internal_trim"));
        assertEquals(trimmed2.toString(), read("out/platanus_internal_trim/mp_2.fastq"));
        // Both trimmed mates must be registered as outputs, in sorted order.
        assertEquals(List.of(folder + "mp_1.fastq", folder + "mp_2.fastq"), registered("platanus_internal_trim"));
    }

    /** canu 2.0 corrects, trims and assembles 150 reads of 1-5 kb (3% errors) from each of two 15 kb chromosomes, in about 3 minutes. */
    @Test
    void correctTrimPacbioCorrectsTrimsAndAssemblesLongReads() throws Exception {
        String[] genomes = new String[2];
        for (int c = 0; c < 2; c++) {
            genomes[c] = TestData.genome(new File(dir, "pbchr" + (c + 1) + ".fa"), 15000);
            StringBuilder reads = new StringBuilder();
            for (int i = 0; i < 150; i++) {
                // Lengths run from 1000 to 4999, and the start leaves room for the whole read
                // inside the 15000-base chromosome.
                int length = 1000 + random.nextInt(4000), start = random.nextInt(genomes[c].length() - length);
                reads.append(fastq("read" + i, withErrors(genomes[c].substring(start, start + length))));
            }
            write("pbchr" + (c + 1) + ".fastq", reads.toString());
        }
        // canu's defaults file holds the settings of a small machine; the job's command stays as a user gives it.
        File canuDefaults = new File(System.getenv("HOME"), ".canu");
        // An existing file is saved so the finally block can restore it; if there was none, the
        // written file is deleted instead.
        String saved = canuDefaults.exists() ? Files.readString(canuDefaults.toPath()) : null;
        Files.writeString(canuDefaults.toPath(), "useGrid=false\nmaxThreads=2\ncorThreads=2\ncorOverlapper=ovl\nminReadLength=500\nminOverlapLength=300\nstopOnLowCoverage=0\n");
        try {
            assertEquals(0, run("job", "correct_trim_pacbio", out(), "INPUT_FILES=" + dir + "/pbchr1.fastq;" + dir + "/pbchr2.fastq", "-genomeSize=15k"));
            String folder = out() + "/correct_trim_pacbio/";
            for (int c = 0; c < 2; c++) {
                String name = "pbchr" + (c + 1), reverse = new StringBuilder(genomes[c]).reverse().toString();
                // The set covers both strands. The reverse is complemented through lowercase
                // placeholders and then uppercased, so no base is swapped twice, and the N keeps
                // 21-mers from spanning the join.
                Set<String> kmers = kmers(genomes[c] + "N" + reverse.replace('A', 't').replace('T', 'a').replace('C', 'g').replace('G', 'c').toUpperCase());
                // Raw reads keep about half of their 21-mers; corrected and trimmed reads nearly all.
                assertTrue(genomeKmerShare(gunzip(folder + name + "/" + name + ".correctedReads.fasta.gz"), kmers) > 0.95, log("correct_trim_pacbio"));
                String trimmed = gunzip(folder + name + "/" + name + ".trimmedReads.fasta.gz");
                // At least 126 of the 150 reads must survive trimming; splitting on '>' yields an
                // empty piece before the first record, hence the minus one.
                assertTrue(trimmed.split(">").length - 1 > 125 && genomeKmerShare(trimmed, kmers) > 0.95, log("correct_trim_pacbio"));
                // Takes the first contig: the text after the first '>', without its header line,
                // with the line breaks removed.
                String contig = read("out/correct_trim_pacbio/" + name + "/" + name + ".contigs.fasta").split(">")[1].split("\n", 2)[1].replace("\n", "");
                // The contig must be within 2 kb of the 15000-base chromosome and made almost
                // wholly of genome 21-mers.
                assertTrue(contig.length() > 13000 && contig.length() < 17000 && genomeKmerShare(contig, kmers) > 0.95, contig.length() + "");
            }
            assertEquals(List.of(folder + "pbchr1/pbchr1.trimmedReads.fasta.gz", folder + "pbchr2/pbchr2.trimmedReads.fasta.gz"), registered("correct_trim_pacbio"));
        } finally {
            if (saved == null) {
                canuDefaults.delete();
            } else {
                Files.writeString(canuDefaults.toPath(), saved);
            }
        }
    }

    /** The job's registered OUTPUT_FILES that exist and are not empty, sorted, after running its script again. */
    private List<String> registered(String job) throws Exception {
        // Dropping the exit line lets the appended loop run in the same shell, where the job's
        // OUTPUT_FILES array is still set.
        String script = Files.readString(new File(out(), job + ".sh").toPath()).replace("exit ${_g_failed:-0}", "");
        String printed = TestData.bash(script + "\nfor f in \"${" + job + "_OUTPUT_FILES[@]}\"; do [ -s \"$f\" ] && echo \"REGISTERED $f\"; done\n", dir);
        // 11 is the length of "REGISTERED "; [ -s ] prints only files that exist and are not
        // empty.
        return printed.lines().filter(l -> l.startsWith("REGISTERED ")).map(l -> l.substring(11)).sorted().toList();
    }

    /** About 1% each of deletions, substitutions and insertions. */
    private String withErrors(String bases) {
        StringBuilder read = new StringBuilder();
        for (char base : bases.toCharArray()) {
            // One draw r per base: under 0.01 the base is dropped, from 0.01 to 0.02 it is
            // replaced by a random base (possibly the same), from 0.02 to 0.03 it is kept with a
            // random base inserted after it, and otherwise it is kept.
            double r = random.nextDouble();
            if (r < 0.01) {
                continue;
            }
            read.append(r < 0.02 ? "ACGT".charAt(random.nextInt(4)) : base);
            if (r < 0.03 && r >= 0.02) {
                read.append("ACGT".charAt(random.nextInt(4)));
            }
        }
        return read.toString();
    }

    private static Set<String> kmers(String sequence) {
        Set<String> kmers = new HashSet<>();
        // Adds every overlapping 21-mer; a sequence shorter than 21 adds none.
        for (int i = 0; i + 21 <= sequence.length(); i++) {
            kmers.add(sequence.substring(i, i + 21));
        }
        return kmers;
    }

    /** The share of the 21-mers of the sequences (FASTA or bare) found in the genome. */
    private static double genomeKmerShare(String fasta, Set<String> genomeKmers) {
        long found = 0, total = 0;
        // Header lines become N and newlines are removed, so splitting on N keeps 21-mers from
        // spanning two records or any N in the bases.
        for (String sequence : fasta.replaceAll("(?m)^>.*$", "N").replace("\n", "").split("N")) {
            for (int i = 0; i + 21 <= sequence.length(); i++, total++) {
                found += genomeKmers.contains(sequence.substring(i, i + 21)) ? 1 : 0;
            }
        }
        // With no 21-mer at all, the share is 0 rather than a division by zero.
        return total == 0 ? 0 : (double) found / total;
    }

    private static String fastq(String name, String bases) {
        return "@" + name + "\n" + bases + "\n+\n" + "I".repeat(bases.length()) + "\n";
    }

    private void write(String name, String text) throws Exception {
        File file = new File(dir, name);
        // Creates subfolders such as fq/ and psl/ before the file is written.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    private static String gunzip(String path) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(path))) {
            // The bytes are decoded with the platform's default charset.
            return new String(in.readAllBytes());
        }
    }
}
