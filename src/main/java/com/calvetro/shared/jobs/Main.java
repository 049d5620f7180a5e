/*
 * Parses the command line and turns it into one bash script, which is then run in the output
 * folder. The first argument picks the mode. The job mode builds a single catalog job and sets its
 * variables from KEY=VALUE arguments. The preprocess, preprocess-se and map modes build a
 * workflow, hand it the libraries through a configuration object, and then apply any --set task
 * values. Every mode ends in runScript, which writes <name>.sh, runs it with bash and copies its
 * merged output to the console and to <name>.log. The exit status is 2 for usage errors or unknown
 * names, 1 for validation errors, and otherwise the script's own status.
 */
package com.calvetro.shared.jobs;

import com.calvetro.shared.InputProcessingWorkflowConfiguration;
import com.calvetro.shared.MappingPipelineConfiguration;
import com.calvetro.shared.jobs.mapping.BuildReferenceJob;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The command-line start: runs one catalog job, or a preprocessing or mapping workflow, on the
 * user's files. The job's or workflow's bash script is written into the output folder and run
 * with bash; its log is shown and kept beside it.
 */
public class Main implements IWorkflowManager {

    /**
     * Printed by run when there are fewer than three arguments or the first one is not a known
     * command; both cases return 2.
     */
    static final String USAGE = "Usage:\n"
            + "  job <JOB_ID> <output folder> [KEY=VALUE | SWITCH=VALUE]...\n"
            + "  preprocess <output folder> <MODULE[,MODULE...]> [--set=TASK:KEY=VALUE]... <LIBRARY=reads1[,reads2]>...\n"
            + "  preprocess-se <output folder> [--set=TASK:KEY=VALUE]... <LIBRARY=reads>...\n"
            + "  map <output folder> <MAPPER> <MODULE[,MODULE...]> (--index=FILE | --fasta=FILE --prefix=NAME) [--gtf=FILE]"
            + " [--set=TASK:KEY=VALUE]... <LIBRARY=reads1[,reads2]>...\n"
            + "MODULE is CUTADAPT, PRINSEQ or trimmomatic; MAPPER is Bowtie2, Tophat, hisat2, STAR or bwa.\n"
            + "--set gives a variable of a workflow task (FASTQC, pre_FASTQC, a module, post_FASTQC, the mapper) a value,\n"
            + "as job does, e.g. --set=trimmomatic:STEP_SELECTED='SLIDINGWINDOW;MINLEN' --set=trimmomatic:MINLEN=50.\n"
            + "List values (INPUT_FILES and the like) take one entry per library, separated by ';', and mates by ','.";

    /**
     * Prefix of a task assignment. Both libraries() and runMapping skip these arguments when
     * collecting libraries, and runWorkflow applies them after the workflow has been fed.
     */
    static final String TASK_VALUE = "--set=";
    /**
     * Module ids that run accepts for preprocess and map. The check in known uses List.contains,
     * which is case-sensitive, so cutadapt in lower case is rejected.
     */
    static final List<String> MODULES = List.of("CUTADAPT", "PRINSEQ", "trimmomatic");

    /**
     * Filled by SharedCatalog.initCatalog in the constructor. runJob creates jobs from it, and the
     * templates build their workflows against it.
     */
    protected JobsCatalog catalog = new JobsCatalog();

    public Main() {
        SharedCatalog.initCatalog(catalog);
        // This is a static field, so building a second Main replaces the instance held there.
        SharedCatalog.manager = this;
    }

    /**
     * Returns the same catalog that the constructor filled.
     */
    public JobsCatalog getJobsCatalog() {
        return catalog;
    }

    public static void main(String[] args) throws Exception {
        // The process exit code is run's return value: 2 for bad arguments, 1 for validation
        // failures, or otherwise bash's status.
        System.exit(new Main().run(args));
    }

    /** Runs the command; returns the exit status. */
    public int run(String[] args) throws Exception {
        // The shortest valid command is job with an id and a folder, which is three arguments, so
        // anything shorter cannot be parsed.
        if (args.length < 3) {
            System.err.println(USAGE);
            return 2;
        }
        // Only the workflow modes use this; the job mode reads its folder from args[2] because
        // args[1] holds the job id.
        File output = new File(args[1]).getAbsoluteFile();
        switch (args[0]) {
            // The job id is checked against the catalog before anything is created. For example,
            // job bwa out INPUT_FILES=r.fq calls runJob with id bwa and folder out.
            case "job": return known("job", List.of(args[1]), catalog.getJobIds()) ? runJob(args[1], args, new File(args[2]).getAbsoluteFile()) : 2;
            // A module list such as CUTADAPT,trimmomatic is split on commas, and every entry must
            // be in MODULES.
            case "preprocess": return known("module", List.of(args[2].split(",")), MODULES) ? runPreprocessing(args, output) : 2;
            // No module list is checked here; the single-end workflow gets its modules from
            // SharedCatalog.createSharedPreprocessingModulesSE.
            case "preprocess-se": return runPreprocessingSE(args, output);
            case "map":
                // The && short-circuits, so the module list in args[3] is checked only once the
                // mapper in args[2] is known.
                return known("mapper", List.of(args[2]), List.of(SharedCatalog.mappersId))
                        && known("module", List.of(args[3].split(",")), MODULES) ? runMapping(args, output) : 2;
            default:
                System.err.println(USAGE);
                return 2;
        }
    }

    int runJob(String jobId, String[] args, File output) throws Exception {
        WorkflowJob job = catalog.createJobInstanceById(jobId);
        // Set before the arguments are applied, so a KEY=VALUE that names the output folder
        // variable overwrites it.
        job.setValue(WorkflowJob.INPUT_OUTPUT_FOLDER, output.getPath());
        // Variables start at args[3], after the command, the job id and the folder. The first
        // unknown variable stops the run with status 2, before any script is written.
        for (int i = 3; i < args.length; i++) {
            if (!setValue(job, args[i])) {
                return 2;
            }
        }
        // A null command means the job did not validate; its errors are printed and 1 is returned.
        String script = job.getJobCommand();
        if (script == null) {
            return fail(job.getValidationErrors());
        }
        // Only the single-job path prepends BashHelper's preamble. The files are named after the
        // job id, for example bwa.sh and bwa.log.
        return runScript(BashHelper.getPreamble() + script, output, job.getJobID());
    }

    /** Sets KEY=VALUE or SWITCH=VALUE on the job, ';' separating list entries; false when the job has no such variable. */
    static boolean setValue(WorkflowJob job, String arg) {
        // The limit of 2 keeps any further '=' inside the value, so KEY=a=b sets a=b.
        String[] keyValue = arg.split("=", 2);
        JobVariable variable = job.getVariable(keyValue[0]);
        if (variable == null) {
            // Falls back to a lookup by command switch, which serves the SWITCH=VALUE form shown
            // in the usage.
            variable = job.getVariableByCMDSwitch(keyValue[0]);
        }
        // An argument with no '=' also ends up here and is reported as an unknown variable.
        if (variable == null || keyValue.length < 2) {
            System.err.println("Job " + job.getJobID() + " has no variable " + arg);
            return false;
        }
        // For example, INPUT_FILES=a_1.fq,a_2.fq;b.fq becomes two lines. For a FileVariable,
        // absolute then resolves each path against the working directory.
        String value = keyValue[1].replace(";", "\n");
        job.setValue(variable.getKey(), variable instanceof FileVariable ? absolute(value) : value);
        return true;
    }

    /** Prints the first id that is not accepted, with the accepted ones; false then. */
    static boolean known(String what, List<String> ids, Collection<String> accepted) {
        // Stops at the first id that is not accepted, so only one unknown id is reported per run.
        for (String id : ids) {
            if (!accepted.contains(id)) {
                System.err.println("Unknown " + what + " " + id + "; accepted: " + String.join(", ", accepted));
                return false;
            }
        }
        return true;
    }

    int runPreprocessing(String[] args, File output) throws Exception {
        // Library arguments start after the command, the folder and the module list.
        List<String[]> libraries = libraries(args, 3);
        WorkflowTemplate template = new WorkflowTemplate(PreprocessingPipelineStarter.JOB_ID);
        // isPaired makes the whole workflow paired when any single library has a mate.
        SharedCatalog.createSharedPreprocessingModules(template, args[2].split(","), isPaired(libraries));
        // The template's workflow is built against the catalog. The configuration passed here has
        // no workflow yet, so runWorkflow attaches it.
        return runWorkflow(template.createWorkflow(catalog), new InputProcessingWorkflowConfiguration(this), libraries, output, args);
    }

    int runPreprocessingSE(String[] args, File output) throws Exception {
        // Built directly from a starter rather than from a template. There is no module list, so
        // the libraries start at args[2].
        Workflow workflow = new Workflow(new PreprocessingPipelineStarter(false));
        SharedCatalog.createSharedPreprocessingModulesSE(workflow);
        return runWorkflow(workflow, new InputProcessingWorkflowConfiguration(this), libraries(args, 2), output, args);
    }

    int runMapping(String[] args, File output) throws Exception {
        List<String[]> libraries = new ArrayList<>();
        MappingPipelineConfiguration configuration = new MappingPipelineConfiguration(this);
        // index stays null unless --index is given, and that choice selects the existing-index
        // branch below. The FASTA, prefix and GTF default to empty strings.
        String index = null, fasta = "", prefix = "", gtf = "";
        for (int i = 4; i < args.length; i++) {
            String[] keyValue = args[i].split("=", 2);
            // An option given without '=' gets an empty value.
            String value = keyValue.length < 2 ? "" : keyValue[1];
            switch (keyValue[0]) {
                case "--index": index = absolute(value); break;
                case "--fasta": fasta = absolute(value); break;
                case "--prefix": prefix = value; break;
                case "--gtf": gtf = absolute(value); break;
                // A --set=TASK:KEY=VALUE argument splits at its first '=' into --set, so it is
                // skipped here and applied later by runWorkflow.
                case "--set": break;
                // Any other argument is a library, for example s1=r1.fq,r2.fq.
                default: libraries.add(library(args[i]));
            }
        }
        WorkflowTemplate template = new WorkflowTemplate(MappingPipelineStarter.JOB_ID);
        SharedCatalog.get_PM_Module(template, args[3].split(","), args[2], isPaired(libraries));
        Workflow workflow = template.createWorkflow(catalog);
        // Attached now, ahead of the reference calls below. runWorkflow then finds a workflow
        // already set and keeps it.
        configuration.setWorkflow(workflow);
        if (index != null) {
            // The reference options job rewrites an index file into its prefix and names its mapper.
            BuildReferenceJob reference = new BuildReferenceJob();
            reference.setValue(BuildReferenceJob.INPUT_INDEX_FILE, index);
            // The value is read back from the job, so the configuration gets the rewritten value
            // rather than the raw --index path.
            configuration.setReferenceIndex(reference.getValue(BuildReferenceJob.INPUT_INDEX_FILE));
            configuration.setTargetMapper(reference.getValue(BuildReferenceJob.INPUT_INDEX_MAPPER));
        } else {
            // Without --index the reference comes from --fasta and --prefix, and both stay empty
            // strings when they were not given.
            configuration.setReferenceIndexSourceFastaFile(fasta, true);
            configuration.setReferenecePrefix(prefix);
        }
        // Set in both branches, and empty when --gtf is absent.
        configuration.setRefereneceGTF(gtf);
        return runWorkflow(workflow, configuration, libraries, output, args);
    }

    /** Feeds the workflow its libraries through the configuration, sets the --set task values, then runs its script. */
    int runWorkflow(Workflow workflow, InputProcessingWorkflowConfiguration configuration, List<String[]> libraries, File output,
                    String[] args) throws Exception {
        // Mapping runs attach the workflow earlier; preprocessing runs attach it here.
        if (configuration.getWorkflow() == null) {
            configuration.setWorkflow(workflow);
        }
        // files2 only receives entries from libraries that have a mate, so a single-end library
        // adds nothing to it.
        List<String> names = new ArrayList<>(), files1 = new ArrayList<>(), files2 = new ArrayList<>();
        for (String[] library : libraries) {
            names.add(library[0]);
            files1.add(library[1]);
            if (library.length > 2) {
                files2.add(library[2]);
            }
        }
        configuration.setLibrary(names.toArray(new String[0]));
        // The configuration decides whether the run is paired. A paired run hands over both mate
        // lists in library order.
        if (configuration.isPairEnd()) {
            configuration.setInputFiles(files1.toArray(new String[0]), files2.toArray(new String[0]));
        } else {
            configuration.setInputFiles(files1.toArray(new String[0]));
        }
        // Feeding happens before --set is applied, so a task value given with --set is written
        // after whatever the configuration set.
        IValidationResult validation = configuration.feedWorkflow();
        if (!validation.isOK()) {
            return fail(List.of(validation.getMessage()));
        }
        // Every argument is scanned, including the mode and the folder, but only those that start
        // with --set= are used.
        for (String arg : args) {
            if (arg.startsWith(TASK_VALUE)) {
                // For example, --set=trimmomatic:MINLEN=50 gives the task trimmomatic and the
                // assignment MINLEN=50, which setValue then applies to that task.
                String[] taskValue = arg.substring(TASK_VALUE.length()).split(":", 2);
                WorkflowJob task = workflow.getJobById(taskValue[0]);
                // If the ':' is missing there is only one part, and the argument is reported as an
                // unknown task.
                if (task == null || taskValue.length < 2) {
                    System.err.println("The workflow has no task " + taskValue[0]);
                    return 2;
                }
                if (!setValue(task, taskValue[1])) {
                    return 2;
                }
            }
        }
        // Set after all values are applied and just before the command is generated.
        workflow.setOutputFolder(output.getPath());
        String script = workflow.getCommand();
        if (script == null) {
            return fail(workflow.getValidationErrors());
        }
        // The scripts of all workflow modes are named workflow.sh and workflow.log.
        return runScript(script, output, "workflow");
    }

    /**
     * Every argument from index from onward that is not a --set assignment is taken as a library.
     */
    static List<String[]> libraries(String[] args, int from) {
        List<String[]> libraries = new ArrayList<>();
        for (int i = from; i < args.length; i++) {
            if (!args[i].startsWith(TASK_VALUE)) {
                libraries.add(library(args[i]));
            }
        }
        return libraries;
    }

    /** NAME=reads1[,reads2] as name and absolute file paths. */
    static String[] library(String arg) {
        // Without '=' the whole argument is both the name and the file. For example, r.fq gives
        // the name r.fq and the file <working dir>/r.fq.
        String[] nameFiles = arg.split("=", 2);
        // absolute also splits on commas, so the mates are made absolute before this split. For
        // example, s1=a.fq,b.fq gives {s1, <working dir>/a.fq, <working dir>/b.fq}.
        String[] files = absolute(nameFiles[nameFiles.length - 1]).split(",");
        String[] library = new String[files.length + 1];
        library[0] = nameFiles[0];
        System.arraycopy(files, 0, library, 1, files.length);
        return library;
    }

    /**
     * A library array has more than two entries when it has a mate, and one such library anywhere
     * makes the result true.
     */
    static boolean isPaired(List<String[]> libraries) {
        for (String[] library : libraries) {
            if (library.length > 2) {
                return true;
            }
        }
        return false;
    }

    /** The paths of a file value made absolute: one entry per line, mates separated by commas. */
    static String absolute(String value) {
        List<String> lines = new ArrayList<>();
        // The outer split is on newlines, which are the list entries made from ';' in setValue.
        // The inner split is on commas, which separate mates. The joins rebuild the same layout.
        for (String line : value.split("\n")) {
            List<String> files = new ArrayList<>();
            for (String file : line.split(",")) {
                // Each path is trimmed before it is resolved. A blank entry is kept as is rather
                // than resolved to the working directory.
                files.add(file.isBlank() ? file : new File(file.trim()).getAbsolutePath());
            }
            lines.add(String.join(",", files));
        }
        return String.join("\n", lines);
    }

    /**
     * Status 1 marks a validation failure, distinct from the 2 returned for argument errors.
     */
    static int fail(List<String> messages) {
        for (String message : messages) {
            System.err.println(message);
        }
        return 1;
    }

    /** Writes the script into the output folder, runs it with bash and shows and keeps its log. */
    static int runScript(String script, File output, String name) throws IOException, InterruptedException {
        // Creates the folder if it does not exist; the script and its log are written beside the
        // results.
        output.mkdirs();
        File scriptFile = new File(output, name + ".sh");
        // The appended exit gives bash the status held in _g_failed when the script set it to a
        // non-empty value, and 0 otherwise.
        Files.writeString(scriptFile.toPath(), script + "\nexit ${_g_failed:-0}\n");
        // stderr is merged into stdout, so the log keeps both streams in the order they arrive.
        Process process = new ProcessBuilder("bash", scriptFile.getPath()).redirectErrorStream(true).start();
        try (PrintWriter log = new PrintWriter(Files.newBufferedWriter(new File(output, name + ".log").toPath()))) {
            // The output is read to its end before waitFor is called, so the child cannot stall on
            // a full pipe. The log file is closed once the stream ends.
            process.inputReader().lines().forEach(line -> {
                System.out.println(line);
                log.println(line);
            });
        }
        // bash's exit status becomes the return value, which run passes on as the process exit
        // code.
        int status = process.waitFor();
        System.out.println(name + " finished with status " + status);
        return status;
    }
}
