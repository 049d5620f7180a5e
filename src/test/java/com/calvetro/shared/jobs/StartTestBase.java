package com.calvetro.shared.jobs;

import com.calvetro.shared.TestData;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Runs the start (Main) on files the test writes, into dir/out. */
public abstract class StartTestBase {

    @TempDir
    public File dir;

    /** Runs the start; returns its exit status. */
    public int run(String... args) throws Exception {
        return new Main().run(args);
    }

    public String out() {
        return dir + "/out";
    }

    public String log(String name) throws Exception {
        return Files.readString(new File(out(), name + ".log").toPath());
    }

    /** Runs the start and returns what it printed on stderr; the status must be 1. */
    public String failing(String... args) throws Exception {
        return stderr(1, args);
    }

    /** Runs the start and returns what it printed on stderr; the status must be the one given. */
    public String stderr(int status, String... args) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured));
        try {
            assertEquals(status, run(args));
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    /** The sequence of dir/genome.fa, written on first use. */
    public String genome;

    /** 150 reads of 100 bases from dir/genome.fa as name.fastq, or name_1.fastq and name_2.fastq; returns the paths. */
    public String reads(String name, boolean paired) throws Exception {
        if (genome == null) {
            genome = TestData.genome(new File(dir, "genome.fa"), 5000);
        }
        File mate1 = new File(dir, name + (paired ? "_1" : "") + ".fastq");
        File mate2 = new File(dir, name + "_2.fastq");
        TestData.reads(genome, 150, 100, mate1, paired ? mate2 : null);
        return paired ? mate1 + "," + mate2 : mate1.getPath();
    }
}
