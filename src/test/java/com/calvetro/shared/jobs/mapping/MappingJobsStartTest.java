/*
 * Drives the mapping jobs through the StartTestBase runner, either one job at a time with
 * NAME=value settings or the whole map workflow with a named mapper. Each mapper first builds an
 * index from genome.fa, then runs again on that index file, so the order of calls inside a test
 * matters. Helpers build the argument lists and check that every BAM is coordinate-sorted, indexed
 * and holds mapped reads. halfForeign adds reads of an unrelated genome so the alignment-rate
 * thresholds can be crossed on purpose.
 */
package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.TestData;
import com.calvetro.shared.jobs.StartTestBase;
import com.calvetro.workflow.executer.BashHelper;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mapping jobs run alone from the start, and the mapping workflow with each mapper. */
class MappingJobsStartTest extends StartTestBase {

    /** A single-end library "se" and a paired one "pe" taken from the genome, as one INPUT_FILES value. */
    private String libraries() throws Exception {
        // The runner takes the libraries as one value separated by ';'.
        return reads("se", false) + ";" + reads("pe", true);
    }

    /**
     * Returns the arguments that run a job in build-index mode with its index under prefix; with
     * an empty prefix, hisat2 names the index after the FASTA.
     */
    private String[] build(String job, String prefix, String files) {
        // The bwa job alone names its FASTA variable INPUT_INDEX_FASTA_FILE.
        String fasta = job.equals("bwa") ? "INPUT_INDEX_FASTA_FILE=" : "INDEX_FASTA_FILE=";
        return new String[]{"job", job, out(), "INPUT_INDEX_CHOICE=true", fasta + dir + "/genome.fa",
                "INPUT_INDEX_PREFIX=" + prefix, "INPUT_FILES=" + files};
    }

    private static String sh(String command, File dir) throws Exception {
        return TestData.bash(command, dir).trim();
    }

    /** Each library's BAM is sorted by coordinate, indexed and holds mapped reads. */
    private void assertMapped(String folder, String log, String... libraries) throws Exception {
        for (String library : libraries) {
            // Each library's BAM is looked up under the output folder, in the folder named by the
            // caller, under the library's name.
            File bam = new File(out(), folder + "/" + library + ".bam");
            assertTrue(new File(bam + ".bai").exists(), log);
            // Counts records without the unmapped flag 4; parseInt throws if samtools prints
            // anything other than a number.
            assertTrue(Integer.parseInt(sh("samtools view -c -F 4 " + bam, dir)) > 0, log);
            // Sorting is checked through the SO:coordinate tag in the header.
            assertTrue(sh("samtools view -H " + bam, dir).contains("SO:coordinate"), log);
        }
    }

    /** 150 reads of the genome and 150 of another random genome, so about half of them map. */
    private String halfForeign() throws Exception {
        String other = TestData.genome(new File(dir, "other.fa"), 5000);
        File foreign = new File(dir, "foreign.fastq");
        TestData.reads(other, 150, 100, foreign, null);
        File mix = new File(reads("mix", false));
        // APPEND keeps the genome reads already in the mix file and adds the foreign reads after
        // them, so one library holds both sets.
        Files.writeString(mix.toPath(), Files.readString(foreign.toPath()), java.nio.file.StandardOpenOption.APPEND);
        return mix.getPath();
    }

    @Test
    void bowtie2BuildsOrTakesAnIndexAndChecksTheAlignmentRate() throws Exception {
        // The index is built with prefix bt, which the later runs reuse through bt.1.bt2.
        assertEquals(0, run(build("Bowtie2", "bt", libraries())));
        assertMapped("Bowtie2", log("Bowtie2"), "se", "pe");
        // Reads taken straight from the genome all map, so the rate is reported as 100.00.
        assertTrue(log("Bowtie2").contains("[CHECK] [Pass] Filter RM on " + dir + "/se.fastq: Overall Alignment rate 100.00 is Ok"), log("Bowtie2"));
        String mix = halfForeign();
        // OPTION_RM sets the rate threshold, and the mix's 50.00 clears 40.
        assertEquals(0, run("job", "Bowtie2", out(), "INPUT_INDEX_FILE=" + dir + "/bt.1.bt2", "INPUT_FILES=" + mix, "OPTION_RM=40"));
        assertMapped("Bowtie2", log("Bowtie2"), "mix");
        assertTrue(log("Bowtie2").contains("[CHECK] [Pass] Filter RM on " + mix + ": Overall Alignment rate 50.00 is Ok"), log("Bowtie2"));
        // Alone, a rate under the threshold is a warning, not a failure.
        assertEquals(0, run("job", "Bowtie2", out(), "INPUT_INDEX_FILE=" + dir + "/bt.1.bt2", "INPUT_FILES=" + mix, "OPTION_RM=60"));
        // At threshold 60 the 50.00 rate falls short; the run still exits 0 and logs a warning.
        assertTrue(log("Bowtie2").contains("[CHECK] [Warning] Filter RM on " + mix + ": Overall Alignment rate 50.00 is less than defined threshold 60"), log("Bowtie2"));
    }

    @Test
    void hisat2BuildsAnIndexNamedAfterTheFastaOrTakesOne() throws Exception {
        // An empty prefix makes hisat2 name its index after the FASTA, so the file is
        // genome.1.ht2.
        assertEquals(0, run(build("hisat2", "", libraries())));
        assertTrue(new File(dir, "genome.1.ht2").exists(), log("hisat2"));
        assertMapped("hisat2", log("hisat2"), "se", "pe");
        // A switch given as --name=value sets that option of the job.
        assertEquals(0, run("job", "hisat2", out(), "INPUT_INDEX_FILE=" + dir + "/genome.1.ht2", "INPUT_FILES=" + reads("again", false),
                "--no-spliced-alignment=true"));
        assertMapped("hisat2", log("hisat2"), "again");
    }

    @Test
    void tophatMapsAndChecksTheRateWithBothJobs() throws Exception {
        assertEquals(0, run(build("Tophat", "th", libraries())));
        assertMapped("Tophat", log("Tophat"), "se", "pe");
        // Tophat's check names the output BAM and prints the rate with one decimal, while
        // Bowtie2's names the input library.
        assertTrue(log("Tophat").contains("[CHECK] [Pass] Filter QC-OAR on " + out() + "/Tophat/pe.bam: Overall Alignment rate 100.0 is Ok"), log("Tophat"));
        String mix = halfForeign();
        // This 50.0 rate under threshold 60 logs [Fail], yet the run still exits 0.
        assertEquals(0, run("job", "Tophat", out(), "INPUT_INDEX_FILE=" + dir + "/th.1.bt2", "INPUT_FILES=" + mix, "OPTION_RM=60"));
        assertMapped("Tophat", log("Tophat"), "mix");
        assertTrue(log("Tophat").contains("[CHECK] [Fail] Filter QC-OAR on " + out() + "/Tophat/mix.bam: Overall Alignment rate 50.0 is less than definded threshold 60"), log("Tophat"));

        // The second Tophat job, outside the catalog, builds its index named after the FASTA.
        MappingTophatJob2 job = new MappingTophatJob2();
        job.setValue("INPUT_OUTPUT_FOLDER", out());
        job.setValue("INPUT_INDEX_CHOICE", "true");
        job.setValue("INDEX_FASTA_FILE", dir + "/genome.fa");
        job.setValue("INPUT_FILES", dir + "/se.fastq\n" + dir + "/pe_1.fastq," + dir + "/pe_2.fastq\n");
        // The job is rendered and run directly behind the preamble, not through the runner, so its
        // output is read from this log instead of log().
        String log = TestData.bash(BashHelper.getPreamble() + job.getJobCommand(), dir);
        // With no prefix set, this job builds genome.1.bt2 beside the FASTA.
        assertTrue(new File(dir, "genome.1.bt2").exists(), log);
        assertMapped("Tophat", log, "se", "pe");
        // This check names the input files, with the pair joined by a comma.
        assertTrue(log.contains("[CHECK] [Pass] Filter RM on " + dir + "/pe_1.fastq," + dir + "/pe_2.fastq: Overall Alignment rate 100.0 is Ok"), log);
    }

    @Test
    void bwaAndStarBuildOrTakeAnIndex() throws Exception {
        String libraries = libraries();
        // bwa and STAR map the same libraries, each against its own freshly built index.
        assertEquals(0, run(build("bwa", "bw", libraries)));
        assertMapped("bwa", log("bwa"), "se", "pe");
        // bw.bwt is the index built just above, and reads("again", true) gives a paired library.
        assertEquals(0, run("job", "bwa", out(), "INPUT_INDEX_FILE=" + dir + "/bw.bwt", "INPUT_FILES=" + reads("again", true)));
        assertMapped("bwa", log("bwa"), "again");
        assertEquals(0, run(build("STAR", "st", libraries)));
        assertMapped("STAR", log("STAR"), "se", "pe");
        // STAR's index is a directory, and naming the SA file inside it selects that directory.
        assertEquals(0, run("job", "STAR", out(), "INPUT_INDEX_FILE=" + dir + "/st/SA", "INPUT_FILES=" + reads("again", false)));
        assertMapped("STAR", log("STAR"), "again");
    }

    @Test
    void bedToJuncsAndTheReferenceOptions() throws Exception {
        Files.writeString(new File(dir, "junctions.bed").toPath(), "track name=junctions\n"
                + "chr1\t90\t2050\tJ1\t3\t+\t90\t2050\t255,0,0\t2\t10,50\t0,1910\n"
                + "chr1\t3000\t3400\tJ2\t1\t-\t3000\t3400\t255,0,0\t2\t20,30\t0,370\n");
        assertEquals(0, run("job", "bed_to_juncs", out(), "INPUT_FILES=" + dir + "/junctions.bed"));
        // Each BED12 row becomes chrom, left, right and strand. Left is chromStart plus the first
        // block size minus one (90+10-1=99), and right is chromStart plus the second block start
        // (90+1910=2000); J2 gives 3019 and 3370 the same way, and the track line is dropped.
        assertEquals("chr1\t99\t2000\t+\nchr1\t3019\t3370\t-\n", Files.readString(new File(out(), "bed_to_juncs/junctions.juncs").toPath()));

        // From the .bt2 file name, Ref writes the index prefix and the mapper Bowtie2 into Ref.sh.
        assertEquals(0, run("job", "Ref", out(), "INPUT_INDEX_FILE=" + dir + "/genome.1.bt2"));
        String script = Files.readString(new File(out(), "Ref.sh").toPath());
        assertTrue(script.contains("Ref_INPUT_INDEX_FILE=\"" + dir + "/genome\"\n") && script.contains("Ref_INPUT_INDEX_MAPPER=\"Bowtie2\"\n"), script);
        // A reverse index file names the same prefix.
        assertEquals(0, run("job", "Ref", out(), "INPUT_INDEX_FILE=" + dir + "/genome.rev.1.bt2"));
        assertTrue(Files.readString(new File(out(), "Ref.sh").toPath()).contains("Ref_INPUT_INDEX_FILE=\"" + dir + "/genome\"\n"));
    }

    @Test
    void mapsWithEachMapper() throws Exception {
        // Libraries reach the workflow as name=path; --fasta together with --prefix has each
        // mapper build its own index.
        String se = reads("lib", false), pe = reads("pair", true), fasta = "--fasta=" + dir + "/genome.fa";
        File gtf = new File(dir, "genes.gtf");
        // The two exons of one transcript leave an intron from 1001 to 2000, which is later looked
        // for in STAR's junction list.
        Files.writeString(gtf.toPath(), "chr1\tt\texon\t101\t1000\t.\t+\t.\tgene_id \"g1\"; transcript_id \"t1\";\n"
                + "chr1\tt\texon\t2001\t3000\t.\t+\t.\tgene_id \"g1\"; transcript_id \"t1\";\n");
        // Each call gives the map workflow the output folder, a mapper and CUTADAPT, then options
        // and libraries.
        assertEquals(0, run("map", out(), "hisat2", "CUTADAPT", fasta, "--prefix=ht", "lib=" + se));
        assertMapped("hisat2", log("workflow"), "lib");
        assertEquals(0, run("map", out(), "bwa", "CUTADAPT", fasta, "--prefix=bw", "pair=" + pe));
        assertMapped("bwa", log("workflow"), "pair");
        assertEquals(0, run("map", out(), "Bowtie2", "CUTADAPT", fasta, "--prefix=bt", "pair=" + pe));
        assertMapped("Bowtie2", log("workflow"), "pair");
        assertTrue(log("workflow").contains("[CHECK] [Pass] Filter RM"), log("workflow"));
        // Tophat reuses the Bowtie2 index bt built two calls earlier, so this call must come after
        // that one.
        assertEquals(0, run("map", out(), "Tophat", "CUTADAPT", "--index=" + dir + "/bt.1.bt2", "--gtf=" + gtf, "lib=" + se));
        assertMapped("Tophat", log("workflow"), "lib");
        // --gtf reaches Tophat as its -G option in the generated workflow script.
        assertTrue(Files.readString(new File(out(), "workflow.sh").toPath()).contains("Tophat_oa_all=\"-G " + gtf + " \""));
        assertTrue(log("workflow").contains("[CHECK] [Pass] Filter QC-OAR"), log("workflow"));
        assertEquals(0, run("map", out(), "STAR", "CUTADAPT", fasta, "--prefix=st", "--gtf=" + gtf, "pair=" + pe));
        assertMapped("STAR", log("workflow"), "pair");
        // The GTF's intron went into the generated genome.
        assertTrue(Files.readString(new File(dir, "st/sjdbList.fromGTF.out.tab").toPath()).startsWith("chr1\t1001\t2000\t+"));
    }
}
