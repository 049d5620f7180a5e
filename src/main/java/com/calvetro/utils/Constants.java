/*
 * Builds the command path of each outside tool by joining one base prefix with the program name.
 * readBasePath computes the prefix once, when the class is loaded. Because PIPELINE_BASE_PATH is
 * declared before the path fields, Java's textual order of static initialization sets it before
 * they are built, so every path is fixed for the life of the class.
 */
package com.calvetro.utils;

/**
 * Paths of the outside programs that the jobs call. They all sit under one folder, read from the
 * environment variable or system property PIPELINE_BASE_PATH; with neither set the prefix is empty
 * and the programs are looked up on PATH.
 */
public class Constants {

    /** The tool folder, ending with "/", or empty. */
    public static final String PIPELINE_BASE_PATH = readBasePath();

    /**
     * With the base /opt/tools/ this gives /opt/tools/fastqc; with an empty base it stays fastqc.
     */
    public static final String PIPELINE_FASTQC_PATH = PIPELINE_BASE_PATH + "fastqc";
    public static final String PIPELINE_PRINSEQ_PATH = PIPELINE_BASE_PATH + "prinseq-lite.pl";
    public static final String PIPELINE_BOWTIE2_EXE = PIPELINE_BASE_PATH + "bowtie2";

    public static final String PIPELINE_FASXTOOLKIT_FASTQ_TO_FASTA_EXE = PIPELINE_BASE_PATH + "fastq_to_fasta";
    public static final String PIPELINE_FASXTOOLKIT_FASTA_FORMATTER_EXE = PIPELINE_BASE_PATH + "fasta_formatter";
    public static final String PIPELINE_FASXTOOLKIT_FASTA_CLIPPING_HISTOGRAM_EXE = PIPELINE_BASE_PATH + "fasta_clipping_histogram.pl";
    public static final String PIPELINE_FASXTOOLKIT_FASTA_NUCLEOTIDES_CHANGER_EXE = PIPELINE_BASE_PATH + "fasta_nucleotide_changer";
    public static final String PIPELINE_FASXTOOLKIT_FASTQ_QUALITY_CHART_EXE = PIPELINE_BASE_PATH + "fastq_quality_boxplot_graph.sh";
    public static final String PIPELINE_FASXTOOLKIT_FASTQ_QUALITY_FILTER_EXE = PIPELINE_BASE_PATH + "fastq_quality_filter";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_ARTIFACTS_FILTER_EXE = PIPELINE_BASE_PATH + "fastx_artifacts_filter";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_BARCODE_SPLITTER_EXE = PIPELINE_BASE_PATH + "fastx_barcode_splitter.pl";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_CLIPPER_EXE = PIPELINE_BASE_PATH + "fastx_clipper";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_COLLAPSER_EXE = PIPELINE_BASE_PATH + "fastx_collapser";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_NUCLEOTIDE_DISTRIBUTION_EXE = PIPELINE_BASE_PATH + "fastx_nucleotide_distribution_graph.sh";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_RENAMER_EXE = PIPELINE_BASE_PATH + "fastx_renamer";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_REVERSE_COMPLEMENT_EXE = PIPELINE_BASE_PATH + "fastx_reverse_complement";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_STATISTICS_EXE = PIPELINE_BASE_PATH + "fastx_quality_stats";
    public static final String PIPELINE_FASXTOOLKIT_FASTX_TRIMMER_EXE = PIPELINE_BASE_PATH + "fastx_trimmer";

    private static String readBasePath() {
        // The system property wins over the environment variable; System.getenv is still evaluated
        // as the default, and the result is null when neither is set.
        String path = System.getProperty("PIPELINE_BASE_PATH", System.getenv("PIPELINE_BASE_PATH"));
        // An empty value is treated as unset; otherwise the slash added below would turn every
        // program into a root path such as /fastqc.
        if (path == null || path.isEmpty()) {
            return "";
        }
        // The slash is added only when missing, so /opt/tools and /opt/tools/ both yield
        // /opt/tools/fastqc.
        return path.endsWith("/") ? path : path + "/";
    }
}
