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
import java.util.List;

/**
 * The command-line start: runs one catalog job, or a preprocessing or mapping workflow, on the
 * user's files. The job's or workflow's bash script is written into the output folder and run
 * with bash; its log is shown and kept beside it.
 */
public class Main implements IWorkflowManager {

    static final String USAGE = "Usage:\n"
            + "  job <JOB_ID> <output folder> [KEY=VALUE | SWITCH=VALUE]...\n"
            + "  preprocess <output folder> <MODULE[,MODULE...]> <LIBRARY=reads1[,reads2]>...\n"
            + "  preprocess-se <output folder> <LIBRARY=reads>...\n"
            + "  map <output folder> <MAPPER> <MODULE[,MODULE...]> (--index=FILE | --fasta=FILE --prefix=NAME) [--gtf=FILE]"
            + " <LIBRARY=reads1[,reads2]>...\n"
            + "List values (INPUT_FILES and the like) take one entry per library, separated by ';', and mates by ','.";

    protected JobsCatalog catalog = new JobsCatalog();

    public Main() {
        SharedCatalog.initCatalog(catalog);
        SharedCatalog.manager = this;
    }

    public JobsCatalog getJobsCatalog() {
        return catalog;
    }

    public static void main(String[] args) throws Exception {
        System.exit(new Main().run(args));
    }

    /** Runs the command; returns the exit status. */
    public int run(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println(USAGE);
            return 2;
        }
        File output = new File(args[1]).getAbsoluteFile();
        switch (args[0]) {
            case "job": return runJob(args[1], args, new File(args[2]).getAbsoluteFile());
            case "preprocess": return runPreprocessing(args, output);
            case "preprocess-se": return runPreprocessingSE(args, output);
            case "map": return runMapping(args, output);
            default:
                System.err.println(USAGE);
                return 2;
        }
    }

    int runJob(String jobId, String[] args, File output) throws Exception {
        WorkflowJob job = catalog.createJobInstanceById(jobId);
        job.setValue(WorkflowJob.INPUT_OUTPUT_FOLDER, output.getPath());
        for (int i = 3; i < args.length; i++) {
            String[] keyValue = args[i].split("=", 2);
            JobVariable variable = job.getVariable(keyValue[0]);
            if (variable == null) {
                variable = job.getVariableByCMDSwitch(keyValue[0]);
            }
            if (variable == null || keyValue.length < 2) {
                System.err.println("Job " + job.getJobID() + " has no variable " + args[i]);
                return 2;
            }
            String value = keyValue[1].replace(";", "\n");
            job.setValue(variable.getKey(), variable instanceof FileVariable ? absolute(value) : value);
        }
        String script = job.getJobCommand();
        if (script == null) {
            return fail(job.getValidationErrors());
        }
        return runScript(BashHelper.getPreamble() + script, output, job.getJobID());
    }

    int runPreprocessing(String[] args, File output) throws Exception {
        List<String[]> libraries = libraries(args, 3);
        WorkflowTemplate template = new WorkflowTemplate(PreprocessingPipelineStarter.JOB_ID);
        SharedCatalog.createSharedPreprocessingModules(template, args[2].split(","), isPaired(libraries));
        return runWorkflow(template.createWorkflow(catalog), new InputProcessingWorkflowConfiguration(this), libraries, output);
    }

    int runPreprocessingSE(String[] args, File output) throws Exception {
        Workflow workflow = new Workflow(new PreprocessingPipelineStarter(false));
        SharedCatalog.createSharedPreprocessingModulesSE(workflow);
        return runWorkflow(workflow, new InputProcessingWorkflowConfiguration(this), libraries(args, 2), output);
    }

    int runMapping(String[] args, File output) throws Exception {
        List<String[]> libraries = new ArrayList<>();
        MappingPipelineConfiguration configuration = new MappingPipelineConfiguration(this);
        String index = null, fasta = "", prefix = "", gtf = "";
        for (int i = 4; i < args.length; i++) {
            String[] keyValue = args[i].split("=", 2);
            String value = keyValue.length < 2 ? "" : keyValue[1];
            switch (keyValue[0]) {
                case "--index": index = absolute(value); break;
                case "--fasta": fasta = absolute(value); break;
                case "--prefix": prefix = value; break;
                case "--gtf": gtf = absolute(value); break;
                default: libraries.add(library(args[i]));
            }
        }
        WorkflowTemplate template = new WorkflowTemplate(MappingPipelineStarter.JOB_ID);
        SharedCatalog.get_PM_Module(template, args[3].split(","), args[2], isPaired(libraries));
        Workflow workflow = template.createWorkflow(catalog);
        configuration.setWorkflow(workflow);
        if (index != null) {
            // The reference options job rewrites an index file into its prefix and names its mapper.
            BuildReferenceJob reference = new BuildReferenceJob();
            reference.setValue(BuildReferenceJob.INPUT_INDEX_FILE, index);
            configuration.setReferenceIndex(reference.getValue(BuildReferenceJob.INPUT_INDEX_FILE));
            configuration.setTargetMapper(reference.getValue(BuildReferenceJob.INPUT_INDEX_MAPPER));
        } else {
            configuration.setReferenceIndexSourceFastaFile(fasta, true);
            configuration.setReferenecePrefix(prefix);
        }
        configuration.setRefereneceGTF(gtf);
        return runWorkflow(workflow, configuration, libraries, output);
    }

    /** Feeds the workflow its libraries through the configuration, then runs its script. */
    int runWorkflow(Workflow workflow, InputProcessingWorkflowConfiguration configuration, List<String[]> libraries, File output) throws Exception {
        if (configuration.getWorkflow() == null) {
            configuration.setWorkflow(workflow);
        }
        List<String> names = new ArrayList<>(), files1 = new ArrayList<>(), files2 = new ArrayList<>();
        for (String[] library : libraries) {
            names.add(library[0]);
            files1.add(library[1]);
            if (library.length > 2) {
                files2.add(library[2]);
            }
        }
        configuration.setLibrary(names.toArray(new String[0]));
        if (configuration.isPairEnd()) {
            configuration.setInputFiles(files1.toArray(new String[0]), files2.toArray(new String[0]));
        } else {
            configuration.setInputFiles(files1.toArray(new String[0]));
        }
        IValidationResult validation = configuration.feedWorkflow();
        if (!validation.isOK()) {
            return fail(List.of(validation.getMessage()));
        }
        workflow.setOutputFolder(output.getPath());
        String script = workflow.getCommand();
        if (script == null) {
            return fail(workflow.getValidationErrors());
        }
        return runScript(script, output, "workflow");
    }

    static List<String[]> libraries(String[] args, int from) {
        List<String[]> libraries = new ArrayList<>();
        for (int i = from; i < args.length; i++) {
            libraries.add(library(args[i]));
        }
        return libraries;
    }

    /** NAME=reads1[,reads2] as name and absolute file paths. */
    static String[] library(String arg) {
        String[] nameFiles = arg.split("=", 2);
        String[] files = absolute(nameFiles[nameFiles.length - 1]).split(",");
        String[] library = new String[files.length + 1];
        library[0] = nameFiles[0];
        System.arraycopy(files, 0, library, 1, files.length);
        return library;
    }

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
        for (String line : value.split("\n")) {
            List<String> files = new ArrayList<>();
            for (String file : line.split(",")) {
                files.add(file.isBlank() ? file : new File(file.trim()).getAbsolutePath());
            }
            lines.add(String.join(",", files));
        }
        return String.join("\n", lines);
    }

    static int fail(List<String> messages) {
        for (String message : messages) {
            System.err.println(message);
        }
        return 1;
    }

    /** Writes the script into the output folder, runs it with bash and shows and keeps its log. */
    static int runScript(String script, File output, String name) throws IOException, InterruptedException {
        output.mkdirs();
        File scriptFile = new File(output, name + ".sh");
        Files.writeString(scriptFile.toPath(), script + "\nexit ${_g_failed:-0}\n");
        Process process = new ProcessBuilder("bash", scriptFile.getPath()).redirectErrorStream(true).start();
        try (PrintWriter log = new PrintWriter(Files.newBufferedWriter(new File(output, name + ".log").toPath()))) {
            process.inputReader().lines().forEach(line -> {
                System.out.println(line);
                log.println(line);
            });
        }
        int status = process.waitFor();
        System.out.println(name + " finished with status " + status);
        return status;
    }
}
