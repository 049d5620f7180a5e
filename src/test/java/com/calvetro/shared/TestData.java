package com.calvetro.shared;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/** Small genomes and reads taken from them, written for the tests. */
public class TestData {

    static final Random random = new Random(7);

    public static String randomBases(int length) {
        StringBuilder bases = new StringBuilder();
        for (int i = 0; i < length; i++) {
            bases.append("ACGT".charAt(random.nextInt(4)));
        }
        return bases.toString();
    }

    static String reverseComplement(String bases) {
        StringBuilder rc = new StringBuilder();
        for (int i = bases.length() - 1; i >= 0; i--) {
            rc.append("TGCA".charAt("ACGT".indexOf(bases.charAt(i))));
        }
        return rc.toString();
    }

    /** A FASTA file with one chromosome "chr1"; returns its sequence. */
    public static String genome(File fasta, int length) throws IOException {
        String sequence = randomBases(length);
        Files.writeString(fasta.toPath(), ">chr1\n" + sequence.replaceAll("(.{70})", "$1\n") + "\n");
        return sequence;
    }

    /** count reads of the given length taken from the genome, as FASTQ; mate 2 from the other strand when mate2 is given. */
    public static void reads(String genome, int count, int length, File mate1, File mate2) throws IOException {
        StringBuilder fastq1 = new StringBuilder(), fastq2 = new StringBuilder();
        String quality = "I".repeat(length - 1) + "5";
        for (int i = 0; i < count; i++) {
            int start = random.nextInt(genome.length() - 300);
            fastq1.append("@r").append(i).append("/1\n").append(genome, start, start + length).append("\n+\n").append(quality).append("\n");
            String fragment = genome.substring(start, start + 300);
            fastq2.append("@r").append(i).append("/2\n").append(reverseComplement(fragment).substring(0, length)).append("\n+\n").append(quality).append("\n");
        }
        Files.writeString(mate1.toPath(), fastq1);
        if (mate2 != null) {
            Files.writeString(mate2.toPath(), fastq2);
        }
    }

    /** Runs a script with bash in the tool folder's setting and returns its output. */
    public static String bash(String script, File dir) throws IOException, InterruptedException {
        File file = new File(dir, "run.sh");
        Files.writeString(file.toPath(), script);
        Process process = new ProcessBuilder("bash", file.getPath()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }
}
