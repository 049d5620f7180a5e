/*
 * Registers the preprocessing, mapping and post-processing jobs in a JobsCatalog, and builds
 * preprocessing-plus-mapper chains in either a WorkflowTemplate (string task ids) or a Workflow
 * (job objects). initCatalog fills the catalog with the ids that the builder methods later pass to
 * addTask and to the catalog lookup in addTaskMetaInfo. The static manager field is shared state
 * and must be set before the template builders run, or their metadata lookups fall back to plain
 * id tags. The template chain runs FASTQC, then one to three trimming tasks, then a second FASTQC
 * instance, then the chosen mapper.
 */
package com.calvetro.shared.jobs;

import com.calvetro.shared.jobs.mapping.BedToJuncsJob;
import com.calvetro.shared.jobs.mapping.BuildReferenceJob;
import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingHisat2Job;
import com.calvetro.shared.jobs.mapping.MappingSTARJob;
import com.calvetro.shared.jobs.mapping.MappingTophatJob;
import com.calvetro.shared.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.shared.jobs.postprocessing.samtools.SAMToolsMergeJob;
import com.calvetro.shared.jobs.postprocessing.samtools.SAMToolsMpileupJob;
import com.calvetro.shared.jobs.postprocessing.samtools.SAMToolsSortJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCorrectTrimPacbioReadsJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCSVTrimerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCollapserJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqMidCleanerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPlatanusTrimJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaClippingHistogramJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaFormatterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaNucleotidesChangerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityChartJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqToFastaJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxArtifactsFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxBarcodeSplitterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxClipperJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxCollapserJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxNucleotideDistJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxRenamerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxReverseComplementjOB;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * This class registers the available task and pipelines to catalog system.
 */
public class SharedCatalog {
    /* shared author name */
    protected static final String sharedAuthor = "Example Labs";
    /* shared reference url */
    protected static final String sharedRef = "http://vendor.example/";

    public static String TAG_All = "all";

    //mapper options
    public static final int MAPPER_Bowtie2 = 1;
    public static final int MAPPER_Tophat = 2;
    public static final int MAPPER_Hisat2 = 3;
    public static final int MAPPER_STAR = 4;
    public static final int MAPPER_BWA = 5;

    /**
     * Each entry must equal, case included, a catalog id registered in initCatalog and one of the
     * three strings createSharedPreprocessingModules compares against, so "trimmomatic" works but
     * the display name "Trimmomatic" would add nothing.
     */
    public static final String[] PrePocessingModules_CP = {"CUTADAPT", "PRINSEQ"};
    public static final String[] PrePocessingModules_C = {"CUTADAPT"};
    public static final String[] PrePocessingModules_T = {"trimmomatic"};
    public static final String[] PrePocessingModules_P = {"PRINSEQ"};
    /**
     * Listed in the same order as the MAPPER_ constants, so a constant minus one gives the
     * matching id, e.g. MAPPER_STAR 4 maps to mappersId[3], "STAR". These strings also match the
     * mapper catalog ids and the branches in getMapperInputOutputKeys.
     */
    protected static String[] mappersId = {"Bowtie2", "Tophat", "hisat2", "STAR", "bwa"};
    /**
     * The workflow manager that gives an access to catalog
     */
    public static IWorkflowManager manager;


    /**
     * Adds some complete info form job instances to current template that holds the reference.
     *
     * @param template the template instance that requires the addition of somples parts of a task info
     * @param jobId    the task id in the catalog.
     */
    protected static void addTaskMetaInfo(WorkflowTemplate template, String jobId) {
        // A throwaway job instance is created only to read its descriptor id, tags and
        // characteristics into the template metadata. Any exception, including a
        // NullPointerException when manager has not been set, lands in the catch, so the template
        // is never left without a tag for the task.
        try {
            WorkflowJob jobInstance = manager.getJobsCatalog().createJobInstanceById(jobId);
            template.getMetadata().addTag(jobInstance.getJobDescID());
            template.getMetadata().addTag(jobInstance.getJobTags());
            template.getMetadata().addChar(jobInstance.getJobChars());
        } catch (Exception e) {
            //task is not registered; tag with its id.
            template.getMetadata().addTag(jobId);
        }
    }

    public static void initCatalog(JobsCatalog catalog) {


        // Categories and items are inner-class instances created through this catalog, so they
        // belong to the catalog passed in and cannot be built without one.
        JobsCatalog.JobCategory PREPROCESSING_CATEGORY = catalog.new JobCategory("Preprocessing");
        JobsCatalog.JobCategory MAPPING_CATEGORY = catalog.new JobCategory("Mapping");
        JobsCatalog.JobCategory POSTPROCESSING_CATEGORY = catalog.new JobCategory("Postprocessing");

        // The second constructor argument is the id that the builders below use for lookups, such
        // as "FASTQC" or "trimmomatic". The first is the display name, and the class is passed as
        // its fully qualified name string. The same jobItem variable is reused for each
        // registration.
        JobsCatalog.JobCatalogItem jobItem = catalog.new JobCatalogItem("FASTQC", "FASTQC", PreProcessingFASTAQCJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("CUTADAPT", "CUTADAPT", PreProcessingCUTADAPTJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("PRINSEQ", "PRINSEQ", PreProcessingPRINSEQJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Trimmomatic", "trimmomatic", PreProcessingTrimmomaticJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FastqIntersect", "FastqIntersect",PreProcessingFastqIntersectJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FastqMidCleaner", "FastqMidCleaner",PreProcessingFastqMidCleanerJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FastqCollapser", "FastqCollapser",PreProcessingFastqCollapserJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FastqCsvTrimmer", "FastqCsvTrimmer", PreProcessingFastqCSVTrimerJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Platanus Internal Trim", "platanus_internal_trim", PreProcessingPlatanusTrimJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Correct and Trim PacBio Reads", "correct_trim_pacbio", PreProcessingCorrectTrimPacbioReadsJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);


        // The FASTX toolkit jobs also go into the preprocessing category. Their display names
        // share a prefix while their ids use underscores.
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTQ to FASTA", "FASTQ_to_FASTA", FastxtoolkitFastqToFastaJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTA Formatter", "FASTX_FASTA_Formatter", FastxtoolkitFastaFormatterJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTA Clipping Histogram", "FASTX_Clipping_Histogram", FastxtoolkitFastaClippingHistogramJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTA Nucleotides Changer", "FASTX_Nucleotides_Changer", FastxtoolkitFastaNucleotidesChangerJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTQ Quality Chart", "FASTX_Quality_Chart", FastxtoolkitFastqQualityChartJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTQ Quality Filter", "FASTX_Quality_Filter", FastxtoolkitFastqQualityFilterJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Artifacts Filter", "FASTX_Artifacts_Filter", FastxtoolkitFastxArtifactsFilterJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Barcode Splitter", "FASTX_Barcode_Splitter", FastxtoolkitFastxBarcodeSplitterJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Clipper", "FASTX_Clipper", FastxtoolkitFastxClipperJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Collapser", "FASTX_Collapser", FastxtoolkitFastxCollapserJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Nucleotide Distribution", "FASTX_Nucleotide_Distribution", FastxtoolkitFastxNucleotideDistJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Renamer", "FASTX_Renamer", FastxtoolkitFastxRenamerJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Reverse Complement", "FASTX_Reverse_Complement", FastxtoolkitFastxReverseComplementjOB.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Statistics", "FASTX_Stats", FastxtoolkitFastxStatisticsJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("FASTXTOOLKIT: FASTX Trimmer", "FASTX_Trimmer", FastxtoolkitFastxTrimmerJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);

        /** mapping **/
        jobItem = catalog.new JobCatalogItem("Bowtie2", "Bowtie2", MappingBowtie2Job.class.getName(), MAPPING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Bwa", "bwa", MappingBwaJob.class.getName(), MAPPING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Trimmomatic", "trimmomatic", PreProcessingTrimmomaticJob.class.getName(), PREPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Tophat2", "Tophat", MappingTophatJob.class.getName(), MAPPING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("STAR", "STAR", MappingSTARJob.class.getName(), MAPPING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Hisat2", "hisat2", MappingHisat2Job.class.getName(), MAPPING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Bed to Juncs", "bed_to_juncs", BedToJuncsJob.class.getName(), MAPPING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Reference Options", "Ref", BuildReferenceJob.class.getName(), MAPPING_CATEGORY);
        catalog.addJobsItem(jobItem);

        /** post-processing **/
        jobItem = catalog.new JobCatalogItem("SAMtools Sort", "samtools_sort", SAMToolsSortJob.class.getName(), POSTPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("SAMtools Index", "samtools_index", SAMToolsIndexJob.class.getName(), POSTPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("SAMtools Merge", "samtools_merge", SAMToolsMergeJob.class.getName(), POSTPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("SAMtools Mpileup", "samtools_mpileup", SAMToolsMpileupJob.class.getName(), POSTPROCESSING_CATEGORY);
        catalog.addJobsItem(jobItem);
        // Both pipeline starter jobs are registered with a null category and take their ids from
        // each class's JOB_ID constant, so the catalog id changes whenever that constant does.
        jobItem = catalog.new JobCatalogItem("Pipeline Configuration", MappingPipelineStarter.JOB_ID, MappingPipelineStarter.class.getName(), null);
        catalog.addJobsItem(jobItem);
        jobItem = catalog.new JobCatalogItem("Pipeline Configuration", PreprocessingPipelineStarter.JOB_ID, PreprocessingPipelineStarter.class.getName(), null);
        catalog.addJobsItem(jobItem);



    }

    /**
     * Builds the preprocessing chain in the template and returns the id of the final quality-check
     * task. For {"CUTADAPT","PRINSEQ"} the wiring is starter to FASTQC, FASTQC to CUTADAPT,
     * CUTADAPT to PRINSEQ, and PRINSEQ to post_FASTQC, and the method returns "post_FASTQC". Only
     * the first three array entries are read. An unrecognised id adds no task, but its id still
     * appears in the mappings.
     */
    public static String createSharedPreprocessingModules(WorkflowTemplate template, String[] jobsIdsOptions, boolean paired) {
        if (paired)
            template.getMetadata().addTag("pairend");
        else
            template.getMetadata().addTag("singleend");
        // The starter task supplies the raw INPUT_FILES that feed the first FASTQC task.
        String startUpJobId = template.getStarterTaskId();
        addTaskMetaInfo(template, "FASTQC");
        template.addTask("FASTQC");
        template.addMapping(startUpJobId, "INPUT_FILES", "FASTQC", "INPUT_FILES");
        String firstTaskId = null, secondTaskId = null, thirdTaskId = null, lastTaskId = null;
        // The slots fill in order, and lastTaskId ends as the final filled slot, e.g. a two-entry
        // array leaves it as the second id. With an empty array every slot stays null, and those
        // nulls reach the mapping calls below as they are.
        if (jobsIdsOptions.length > 0) {
            firstTaskId = jobsIdsOptions[0];
            lastTaskId = firstTaskId;
        }
        if (jobsIdsOptions.length > 1) {
            secondTaskId = jobsIdsOptions[1];
            lastTaskId = secondTaskId;
        }

        if (jobsIdsOptions.length > 2) {
            thirdTaskId = jobsIdsOptions[2];
            lastTaskId = thirdTaskId;
        }
        // Each slot is matched against the three known ids in turn. The position number is handed
        // to the add helper, which still uses a fixed task id, so the same module id twice
        // produces two addTask calls with one id.
        if ("CUTADAPT".equals(firstTaskId)) {
            addCutadapt(template, 1);
        } else if ("PRINSEQ".equals(firstTaskId)) {
            addPrinseq(template, 1);
        } else if ("trimmomatic".equals(firstTaskId)) {
            addTrimmomatic(template, 1);
        }
        if ("CUTADAPT".equals(secondTaskId)) {
            addCutadapt(template, 2);
        } else if ("PRINSEQ".equals(secondTaskId)) {
            addPrinseq(template, 2);
        } else if ("trimmomatic".equals(secondTaskId)) {
            addTrimmomatic(template, 2);
        }
        if ("CUTADAPT".equals(thirdTaskId)) {
            addCutadapt(template, 3);
        } else if ("PRINSEQ".equals(thirdTaskId)) {
            addPrinseq(template, 3);
        } else if ("trimmomatic".equals(thirdTaskId)) {
            addTrimmomatic(template, 3);
        }

        // Mappings are added only after every trimming task exists, chaining each task's
        // OUTPUT_FILES into the next one's INPUT_FILES.
        template.addMapping("FASTQC", "OUTPUT_FILES", firstTaskId, "INPUT_FILES");
        if (secondTaskId != null) {
            template.addMapping(firstTaskId, "OUTPUT_FILES", secondTaskId, "INPUT_FILES");
        }
        if (thirdTaskId != null) {
            template.addMapping(secondTaskId, "OUTPUT_FILES", thirdTaskId, "INPUT_FILES");
        }

        // post fastqc task id
        String postFastQCId = "post_FASTQC";
        // The two-argument addTask adds a second FASTQC job under its own task id, so it does not
        // collide with the first FASTQC task.
        template.addTask("FASTQC", postFastQCId);
        addTaskMetaInfo(template, "FASTQC");
        // The closing quality check reads from whichever trimming task came last, not always from
        // the third slot.
        template.addMapping(lastTaskId, "OUTPUT_FILES", postFastQCId, "INPUT_FILES");

        // Callers such as get_PM_Module use this id as the upstream task for the mapper.
        return postFastQCId;
    }

    /**
     * Adds trimmomatic with no switch overrides, unlike the CUTADAPT and PRINSEQ helpers.
     */
    private static void addTrimmomatic(WorkflowTemplate template, int index) {
        String taskId = "trimmomatic";
        template.addTask(taskId);
        addTaskMetaInfo(template, "trimmomatic");
    }

    private static void addCutadapt(WorkflowTemplate template, int index) {
        String taskId = "CUTADAPT";
        template.addTask(taskId);
        // Switch values are set as strings on the template's custom variables for the task id,
        // here a minimum read length of "50".
        template.setCustomVariableValueByCMDSwitch(taskId, "--minimum-length", "50");
        addTaskMetaInfo(template, "CUTADAPT");
    }

    private static void addPrinseq(WorkflowTemplate template, int index) {
        String taskId = "PRINSEQ";
        template.addTask(taskId);
        addTaskMetaInfo(template, "PRINSEQ");
        // These PRINSEQ switch values are the same ones createSharedPreprocessingModulesSE sets
        // directly on its job object, so both builders configure PRINSEQ alike.
        template.setCustomVariableValueByCMDSwitch(taskId, "-ns_max_p", "10");
        template.setCustomVariableValueByCMDSwitch(taskId, "-trim_ns_left", "1");
        template.setCustomVariableValueByCMDSwitch(taskId, "-trim_ns_right", "1");
        template.setCustomVariableValueByCMDSwitch(taskId, "-min_qual_mean", "20");
        template.setCustomVariableValueByCMDSwitch(taskId, "-trim_qual_right", "28");
        template.setCustomVariableValueByCMDSwitch(taskId, "-ns_max_p", "15");
    }

    /**
     * Object-based, single-end counterpart of the template builder, with the fixed order FASTQC,
     * CUTADAPT, PRINSEQ, FASTQC, so no module array is taken. It returns the last FASTQC job for
     * the caller to connect to a mapper.
     */
    public static WorkflowJob createSharedPreprocessingModulesSE(Workflow workflow) {
        workflow.getMetadata().addTag("singleend");
        WorkflowJob setupJob = workflow.getStartupJob();
        WorkflowJob fastqc = new PreProcessingFASTAQCJob();
        // The job id is renamed before addJob so that the "pre_" and "post_" prefixes keep the two
        // FASTQC instances distinct inside the workflow.
        fastqc.setJobId("pre_" + fastqc.getJobID());
        workflow.addJob(fastqc);
        workflow.addMapping(setupJob, "INPUT_FILES", fastqc, "INPUT_FILES");

        WorkflowJob cutadapt = new PreProcessingCUTADAPTJob();
        workflow.addJob(cutadapt);
        workflow.addMapping(fastqc, "OUTPUT_FILES", cutadapt, "INPUT_FILES");
        // The switch is set on the job after it is mapped. Setting it before addJob or addMapping
        // would work the same way only if those calls do not read the value.
        cutadapt.setValueByCMDSwitch("--minimum-length", "50");

        WorkflowJob prinseq = new PreProcessingPRINSEQJob();
        workflow.addJob(prinseq);
        workflow.addMapping(cutadapt, "OUTPUT_FILES", prinseq, "INPUT_FILES");
        prinseq.setValueByCMDSwitch("-ns_max_p", "10");
        prinseq.setValueByCMDSwitch("-trim_ns_left", "1");
        prinseq.setValueByCMDSwitch("-trim_ns_right", "1");
        prinseq.setValueByCMDSwitch("-min_qual_mean", "20");
        prinseq.setValueByCMDSwitch("-trim_qual_right", "28");
        prinseq.setValueByCMDSwitch("-ns_max_p", "15");

        WorkflowJob fastqc_post = new PreProcessingFASTAQCJob();
        // Same renaming as the first FASTQC job, but with the "post_" prefix, before it joins the
        // workflow.
        fastqc_post.setJobId("post_" + fastqc_post.getJobID());
        workflow.addJob(fastqc_post);
        workflow.addMapping(prinseq, "OUTPUT_FILES", fastqc_post, "INPUT_FILES");

        return fastqc_post;
    }

    /**
     * Adds the mapper task, tags the template with its catalog metadata, and feeds preTask's
     * OUTPUT_FILES into the mapper's input key. The mapper id doubles as its task id and is
     * returned unchanged so callers can chain from it.
     */
    protected static String addMapper(WorkflowTemplate template, String mapperJobId, String preTask, String inputFastqVarKey, boolean paired) {
        template.addTask(mapperJobId);
        addTaskMetaInfo(template, mapperJobId);

        template.addMapping(preTask, "OUTPUT_FILES", mapperJobId, inputFastqVarKey);
        if (mapperJobId.equals("Bowtie2")) {
            // ----bowtie 2
        }
        if (mapperJobId.equals("Tophat")) {
            // ----tophat
        }
        if (mapperJobId.equals("hisat2")) {
            // ----hisat_2
        }
        if (mapperJobId.equals("STAR")) {
            // ----STAR
        }
        if (mapperJobId.equals("bwa")) {
            // ----bwa
        }
        return mapperJobId;
    }

    // returns input-output fastq keys for mappers
    protected static String[] getMapperInputOutputKeys(String mapperJobId) {
        // Both keys start as null, so an id not matched below returns {null, null}. A null
        // mapperJobId throws from the first equals call.
        String inputFastqVarKey = null;
        String outputBAMVarKey = null;
        if (mapperJobId.equals("Bowtie2")) {
            // ----bowtie 2
            inputFastqVarKey = "INPUT_FILES";
            outputBAMVarKey = "OUTPUT_FILES";
        }
        if (mapperJobId.equals("Tophat")) {
            // ----tophat
            inputFastqVarKey = "INPUT_FILES";
            outputBAMVarKey = "OUTPUT_FILES";
        }
        if (mapperJobId.equals("hisat2")) {
            // ----hisat_2
            inputFastqVarKey = "INPUT_FILES";
            outputBAMVarKey = "OUTPUT_FILES";
        }
        if (mapperJobId.equals("STAR")) {
            inputFastqVarKey = "INPUT_FILES";
            outputBAMVarKey = "OUTPUT_FILES";
        }
        if (mapperJobId.equals("bwa")) {
            inputFastqVarKey = "INPUT_FILES";
            outputBAMVarKey = "OUTPUT_FILES";
        }
        // The array is ordered as input key, then output key. Every id matched above currently
        // gives INPUT_FILES and OUTPUT_FILES.
        return new String[]{inputFastqVarKey, outputBAMVarKey};
    }

    /**
     * Composes the full preprocessing-to-mapper pipeline and returns the mapper's task id. The
     * input key chosen for the mapper decides which variable receives post_FASTQC's output.
     */
    protected static String get_PM_Module(WorkflowTemplate template, String prepocessingModules[], String mapperJobId, boolean paired) {
        // create preprocess tasks; the results from post_FASTQC are sent to the mapper module.
        //get input output keys for modules and mappers
        template.getMetadata();

        String[] mapperKeys = getMapperInputOutputKeys(mapperJobId);
        String inputFastqVarKey, outputBAMVarKey;

        inputFastqVarKey = mapperKeys[0];
        outputBAMVarKey = mapperKeys[1];

        // The preprocessing chain must exist first, because its returned post_FASTQC id is the
        // upstream task handed to addMapper.
        String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);
        String mapper_jobid = addMapper(template, mapperJobId, fastqc_post, inputFastqVarKey, paired);

        return mapper_jobid;
    }

    /**
     * Scales n by a power of ten and truncates to int, e.g. n=3, zeros=2 gives 300, and n=5,
     * zeros=-1 gives 0.5 truncated to 0. Results beyond int range clamp to Integer.MAX_VALUE or
     * MIN_VALUE under Java's double-to-int narrowing.
     */
    protected static int getNXZero(int n, int zeros) {
        return (int) (n * Math.pow(10, zeros));
    }

    /**
     * @return the citation info about samtools package.
     */
    public static Publication getSamtoolsCitation() {
        // Each call builds a fresh Publication through chained setters, so callers can change the
        // returned object without touching other citations.
        return new Publication().setAuthors("Li, H., Handsaker, B., Wysoker, A., Fennell, T., Ruan, J., Homer, N., Marth, G., Abecasis, G. and Durbin, R.").setTitle("The sequence alignment/map format and SAMtools").setJournal("Bioinformatics").setVolume(25).setIssue(16).setYear(2009).setPages("2078-2079").setDOI("10.1093/bioinformatics/btp352").setPubmed("19505943").setUrl("http://samtools.sourceforge.net");
    }

}
