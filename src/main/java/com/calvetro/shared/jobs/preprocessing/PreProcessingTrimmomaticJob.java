/*
 * Builds a workflow job that runs the Trimmomatic read trimmer over a list of FASTQ inputs. It
 * declares one required file-list input, a file-list output with preprocessing filters, and a set
 * of option variables: an ordered step selection, a read-only order mirror, and per-step
 * parameters grouped under Steps. Rules enable each step's variables and make them required when
 * the step is selected. When the selection changes, notifyVarValueChanged copies it into
 * STEP_ORDER, and generateCommand later walks that order to append one argument per step. It then
 * emits a parallel bash process block whose single-end or paired-end command lines write outputs
 * that were recorded in OUTPUT_FILES beforehand.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.shared.jobs.PreprocessingFilters;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.VariablesRule.Condition;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.executer.BashProcessBlock;
import com.calvetro.workflow.executer.CMLPairedTemplate;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.StringsJobVariable;

/**
 * Job type for the ISWFJob framework: the constructor fixes its id and display name, and the
 * overridden hooks supply variable descriptors, rules and the generated bash text.
 */
public class PreProcessingTrimmomaticJob extends ISWFJob {
	public final static String JOB_ID = "trimmomatic";
	public final static String JOB_NAME = "Trimmomatic";
	// Vars
	public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
	private static final String INPUT_FILE_FORMAT = "INPUT_FILE_FORMAT";
	private static final String INPUT_READ_ADAPTERS = "INPUT_READ_ADAPTERS";
	private static final String INPUT_FASTQC_REPORT_PATH = "INPUT_FASTQC_REPORT_PATH";

	/**
	 * Group name assigned through setVariableGroup to every step checkbox and step parameter
	 * created in createOptions, but not to STEP_SELECTED or STEP_ORDER.
	 */
	public static final String GROUP_STEPS = "Steps";

	/**
	 * Key of the ordered multi-selection the user edits; each change that the base class accepts
	 * is copied verbatim into STEP_ORDER.
	 */
	private static final String STEP_SELECTED = "STEP_SELECTED";
	/**
	 * Key of the read-only strings variable that generateCommand iterates; in the code shown it is
	 * written only from notifyVarValueChanged.
	 */
	private static final String STEP_ORDER = "STEP_ORDER";
	/**
	 * Key of the double option handed to the PR filter in createOutputs; generateCommand never
	 * reads it, so it does not affect the trimmomatic arguments.
	 */
	public static final String OPTION_PR_FILTER = "OPTION_PR_FILTER";

	/**
	 * Passes id and name to the base class, then fills the description and citation text on
	 * jobDesc.
	 */
	public PreProcessingTrimmomaticJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Trimmomatic is a flexible read trimming tool for Illumina NGS data and that performs a variety of useful trimming tasks for illumina "
				+ "paired-end and single ended data");
		jobDesc.setRef(
				"Bolger, A. M., Lohse, M., & Usadel, B. (2014). Trimmomatic: A flexible trimmer for Illumina Sequence Data. Bioinformatics, btu170."
						+ " Online docs: <a href=\"http://www.usadellab.org/cms/?page=trimmomatic\">http://www.usadellab.org/cms/?page=trimmomatic</a>");
	}

	@Override
	public String notifyVarValueChanging(String varKey, String newValue) {
		// the checking will be done in the super
		return super.notifyVarValueChanging(varKey, newValue);
	}

	/**
	 * The base class handles the change first, and its boolean result is returned unchanged; the
	 * mirror into STEP_ORDER happens only when that result is true and the key is STEP_SELECTED.
	 */
	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		boolean goOn = super.notifyVarValueChanged(varKey, value);
		if (goOn) {
			if (varKey.equals(STEP_SELECTED)) {
				// The raw value string is passed through untouched, so STEP_ORDER holds the same
				// encoding as the selection, and generateCommand reads it back as a list of step
				// keys through getStringsList.
				setValue(STEP_ORDER, value);
			}
		}
		return goOn;
	}

	/**
	 * Builds the command in three stages: a batch loop that records OUTPUT_FILES entries for each
	 * input, a paired template with separate SE and PE argument layouts plus the shared step
	 * arguments, and a parallel process block that expands the template over INPUT_FILES.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		// Looked up by the literal key OUTPUT_FILES, the same string createOutputs registers and
		// generateCommandWrapUp reads; renaming it requires changing all three places.
		FileVariable outFiles = (FileVariable) getVariable("OUTPUT_FILES");

		// The loop below follows this list, so the order of step arguments on the command line
		// equals the order stored in STEP_ORDER.
		StringsJobVariable order = (StringsJobVariable) getVariable(STEP_ORDER);

		// Registers the output paths for every input with $_i before the process block runs. The
		// paths must match the ones the templates below write, or OUTPUT_FILES would point at
		// files that don't exist.
		builder.append(BashHelper.Batcher_noLog((FileListVariable) getVariable(INPUT_FASTQ_FILE),
				BashHelper.assign(outFiles, "0,$_i", "${outputFolder}/${inputFile1BaseName}.fastq"), "",
				BashHelper.assign(outFiles, "1,$_i", "${outputFolder}/${inputFile2BaseName}.fastq"), "", true));

		// One template carries both modes: get1Template holds the single-file SE form and
		// get2Template the two-file PE form. Both use the shell variables _inputFile1,
		// _inputFile2, inputFile1BaseName, inputFile2BaseName and outputFolder in their paths.
		CMLPairedTemplate trimmomaticTemplate = new CMLPairedTemplate();
		// Interpreter and base command together make up the java -jar invocation of the
		// trimmomatic jar.
		trimmomaticTemplate.setInterpreter("java -jar ");
		trimmomaticTemplate.setBaseCommand("trimmomatic-0.36.jar");

		// Single-end runs record one output path in column 0 of OUTPUT_FILES at index $_i, using
		// the same path as the batch loop above.
		trimmomaticTemplate.get1Template().getBefore()
				.addStatment(BashHelper.assign(outFiles, "0,$_i", "${outputFolder}/${inputFile1BaseName}.fastq"));
		// SE layout is mode, input, output; the output path is identical to the one just recorded,
		// so OUTPUT_FILES points at the file trimmomatic writes.
		trimmomaticTemplate.get1Template().addArgs("SE").addArgs("${_inputFile1}")
				.addArgs("${outputFolder}/${inputFile1BaseName}.fastq");

		// Paired runs record mate 1 in column 0 and mate 2 in column 1, the same columns the batch
		// loop uses.
		trimmomaticTemplate.get2Template().getBefore()
				.addStatment(BashHelper.assign(outFiles, "0,$_i", "${outputFolder}/${inputFile1BaseName}.fastq"));
		trimmomaticTemplate.get2Template().getBefore()
				.addStatment(BashHelper.assign(outFiles, "1,$_i", "${outputFolder}/${inputFile2BaseName}.fastq"));
		// PE takes two inputs and four outputs in the order paired 1, unpaired 1, paired 2,
		// unpaired 2. Only the two files without the _unpaired suffix are recorded in
		// OUTPUT_FILES, so the unpaired files stay in the output folder but are not registered as
		// outputs.
		trimmomaticTemplate.get2Template().addArgs("PE").addArgs("${_inputFile1}").addArgs("${_inputFile2}")
				.addArgs("${outputFolder}/${inputFile1BaseName}.fastq")
				.addArgs("${outputFolder}/${inputFile1BaseName}_unpaired.fastq")
				.addArgs("${outputFolder}/${inputFile2BaseName}.fastq")
				.addArgs("${outputFolder}/${inputFile2BaseName}_unpaired.fastq");

		// Each step key becomes one argument. ILLUMINACLIP and SLIDINGWINDOW are assembled here
		// from several parameter variables. Any other key is looked up as a variable of the same
		// name and rendered by getCMDParamaterValue.
		for (String step : order.getStringsList()) {
			if (TR_ILLUMINACLIP_STEP.equals(step)) {
				// Each value is read with $(); the adapter source is the file option registered
				// under fastaWithAdaptersSource in createOptions.
				String fastaWithAdaptersEtc = getVariable(TR_ILLUMINACLIP_STEP_fastaWithAdaptersSource).$();
				String seedMismatches = getVariable(TR_ILLUMINACLIP_STEP_seedMismatches).$();
				String palindromeClipThreshold = getVariable(TR_ILLUMINACLIP_STEP_palindromeClipThreshold).$();
				String simpleClipThreshold = getVariable(TR_ILLUMINACLIP_STEP_simpleClipThreshold).$();

				// Four colon-separated fields in fixed order: adapter file, seed mismatches,
				// palindrome threshold and simple threshold. For example, adapters.fa with 2, 30
				// and 10 gives ILLUMINACLIP:adapters.fa:2:30:10.
				String ILLUMINACLIP = String.format("ILLUMINACLIP:%s:%s:%s:%s", fastaWithAdaptersEtc, seedMismatches,
						palindromeClipThreshold, simpleClipThreshold);
				trimmomaticTemplate.addArgs(ILLUMINACLIP);
			} else if (TR_SLIDINGWINDOW_STEP.equals(step)) {
				String windowSize = getVariable(TR_SLIDINGWINDOW_STEP_windowSize).$();
				String requiredQuality = getVariable(TR_SLIDINGWINDOW_STEP_requiredQuality).$();
				// Window 4 with required quality 15 gives SLIDINGWINDOW:4:15.
				trimmomaticTemplate.addArgs(String.format("SLIDINGWINDOW:%s:%s", windowSize, requiredQuality));
			} else {
				// Works because LEADING, TRAILING, CROP, HEADCROP and MINLEN are registered in
				// createOptions under their step names, each with a matching command parameter and
				// the ':' separator.
				trimmomaticTemplate.addArgs(getVariable(step).getCMDParamaterValue());
			}
		}

		// The block expands the template once per entry of INPUT_FILES, in parallel. Each run's
		// output paths are derived from that input's own base names.
		BashProcessBlock trimmomaticProcess = new BashProcessBlock(trimmomaticTemplate);
		trimmomaticProcess.setInputVariable((FileListVariable) getVariable(INPUT_FASTQ_FILE));
		trimmomaticProcess.setParallel(true);
		trimmomaticProcess.generate(builder);
	}

	/**
	 * Sets the format of OUTPUT_FILES to FASTQ, then appends the bash text that
	 * getFileFormatAsBashVar builds from the output variable and the input variable.
	 */
	@Override
	protected void generateCommandWrapUp(StringBuilder command) {
		((FileVariable) getVariable("OUTPUT_FILES")).setFileFormat("FASTQ");
		command.append(((FileVariable) getVariable("OUTPUT_FILES")).getFileFormatAsBashVar(getVariable(INPUT_FASTQ_FILE)));

	}

	/**
	 * Declares the single required input: a file list keyed INPUT_FILES and labelled FASTQ.
	 * generateCommand casts it to FileListVariable, which relies on the FileList type chosen here.
	 */
	@Override
	protected void createInputs() {
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE,
				VariableType.FileList, VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", true, true);
		jobDesc.addVariable(varFastaQ);
	}

	/**
	 * Registers OUTPUT_FILES, attaches the shared preprocessing filter, then creates the
	 * percentage option and passes both variables to the PR filter. The option must therefore
	 * exist before that last call.
	 */
	@Override
	protected void createOutputs() {
		// Declared as FileList to match the output of a batch over a file-list input;
		// generateCommand fills it by column and input index.
		VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor("OUTPUT_FILES", VariableType.FileList,
				VariableRole.Output);
		varOutputFiles.setVariableName("Output Files");
		varOutputFiles.addAcceptedFileFormat("FASTQ", false, false);
		varOutputFiles.addAcceptedFileFormat("FASTA and QUAL", true, "FASTA", "QUAL");

		jobDesc.addVariable(varOutputFiles);

		PreprocessingFilters.addPrepresoccesingFilter(jobDesc, varOutputFiles);

		// Its value is consumed only by the PR filter attached below; nothing in the command
		// generation reads it.
		VariableDescriptor varOption_PR_FILTER = VariableDescriptor.createDescriptorFor(OPTION_PR_FILTER, VariableType.Double, VariableRole.Option);
		varOption_PR_FILTER.setVariableName("Good sequences percet after filtering");
		varOption_PR_FILTER.setHelpMsg("Min Good sequences percet of the total sequences input before preprocessing  to consider the preprocessing "
				+ "as succesfull. Has no effect on the bahavoiur of trimmomatic. Used only for managment pipeline and tracking. Default 80");
		jobDesc.addVariable(varOption_PR_FILTER);

		PreprocessingFilters.addPrepresoccesingPRFilter(jobDesc, varOutputFiles, varOption_PR_FILTER);
	}

	// ILLUMINACLIP step
	static String TR_ILLUMINACLIP_STEP = "ILLUMINACLIP";
	static String TR_ILLUMINACLIP_STEP_fastaWithAdaptersEtc = "fastaWithAdaptersEtc";
	/**
	 * Like every step parameter key, this string is both the variable key and its
	 * command-parameter name, which is what lets createRules find it through
	 * getVariableByCMDSwitch.
	 */
	static String TR_ILLUMINACLIP_STEP_fastaWithAdaptersSource = "fastaWithAdaptersSource";
	static String TR_ILLUMINACLIP_STEP_seedMismatches = "seedMismatches";
	static String TR_ILLUMINACLIP_STEP_palindromeClipThreshold = "palindromeClipThreshold";
	static String TR_ILLUMINACLIP_STEP_simpleClipThreshold = "simpleClipThreshold";
	static String TR_ILLUMINACLIP_STEP_minAdapterLength = "minAdapterLength";
	static String TR_ILLUMINACLIP_STEP_keepBothReads = "keepBothReads";

	// SLIDINGWINDOW step
	static String TR_SLIDINGWINDOW_STEP = "SLIDINGWINDOW";
	static String TR_SLIDINGWINDOW_STEP_windowSize = "windowSize";
	static String TR_SLIDINGWINDOW_STEP_requiredQuality = "requiredQuality";

	// LEADING step
	static String TR_LEADING_STEP = "LEADING";

	// TRAILING step
	static String TR_TRAILING_STEP = "TRAILING";

	// CROP step
	static String TR_CROP_STEP = "CROP";

	// HEADCROP step
	static String TR_HEADCROP_STEP = "HEADCROP";

	// MINLEN step
	static String TR_MINLEN_STEP = "MINLEN";

	/**
	 * Registers the step selection, the read-only STEP_ORDER mirror, and then one block of
	 * descriptors per step. Each step's main descriptor is keyed by the step name itself, which
	 * both the EqualTo rules and the fallback branch of generateCommand depend on.
	 */
	protected void createOptions() {
		// Ordered, so the sequence in which steps are chosen is kept. Each option value is the
		// step key, the same value the EqualTo rules in createRules compare against.
		MultiSelectionListVariableDescriptor stringVar = VariableDescriptor.MultiSelectionList(STEP_SELECTED, VariableRole.Option);
		stringVar.setVariableName("Select preprocessing steps");
		stringVar.setHelpMsg("Select preprocessing steps to perfrom");
		stringVar.setOrdered(true);
		stringVar.isRequired = true;
		stringVar.addOptionValue(TR_ILLUMINACLIP_STEP, TR_ILLUMINACLIP_STEP, "Cut adapter and other illumina-specific sequences from the read.");
		stringVar.addOptionValue(TR_SLIDINGWINDOW_STEP, TR_SLIDINGWINDOW_STEP,
				"Perform a sliding window trimming, cutting once the average quality within the window falls below a threshold.");
		stringVar.addOptionValue(TR_LEADING_STEP, TR_LEADING_STEP, "Cut bases off the start of a read, if below a threshold quality");
		stringVar.addOptionValue(TR_TRAILING_STEP, TR_TRAILING_STEP, "Cut bases off the end of a read, if below a threshold quality");
		stringVar.addOptionValue(TR_CROP_STEP, TR_CROP_STEP, "Cut the read to a specified length");
		stringVar.addOptionValue(TR_HEADCROP_STEP, TR_HEADCROP_STEP, "Drop the read if it is below a specified length");
		stringVar.addOptionValue(TR_MINLEN_STEP, TR_MINLEN_STEP, "Cut the specified number of bases from the start of the read");
		// Button action whose callback only prints to standard output; it does not touch
		// STEP_SELECTED or STEP_ORDER.
		stringVar.addCustomAction(new VariableCustomAction("Custom Order", VariableCustomAction.Button, new VariableCustomAction.CustomActionCallback() {
			@Override
			public void call(JobVariable var) {
				System.out.println("Custom Order");
			}
		}));
		jobDesc.addVariable(stringVar);

		StringsVariableDescriptor orderVar = VariableDescriptor.Strings(STEP_ORDER, VariableRole.Option);
		orderVar.setVariableName("Select Custom Order of preprocessing steps");
		orderVar.setHelpMsg("Select Custom Order of preprocessing steps");
		// Read-only, so in the code shown the order changes only through the mirror in
		// notifyVarValueChanged.
		orderVar.setReadOnly(true);
		jobDesc.addVariable(orderVar);

		// ILLUMINACLIP
		CheckedVariableDescriptor chechVar = VariableDescriptor.Checked(TR_ILLUMINACLIP_STEP, VariableRole.Option);
		// ILLUMINACLIP is a read-only checkbox, so its state comes from the rules. A SetValueTo
		// rule turns it on when the step is selected, and that in turn satisfies the
		// Condition.True rules for its parameters.
		chechVar.setVariableName("ILLUMINACLIP - Find and remove Illumina adapters");
		chechVar.setHelpMsg("Cut adapter and other illumina-specific sequences from the read");
		chechVar.setCommandParamater("ILLUMINACLIP");
		chechVar.setVariableGroup(GROUP_STEPS);
		chechVar.setReadOnly(true);
		jobDesc.addVariable(chechVar);

		// The adapter FASTA is a file option whose value becomes the first field of the
		// ILLUMINACLIP argument.
		FileVariableDescriptor fileVar = VariableDescriptor.File(TR_ILLUMINACLIP_STEP_fastaWithAdaptersSource, VariableRole.Option);
		fileVar.setVariableName("Input Fasta file containing all the adapters");
		fileVar.setHelpMsg("Specifies the path to a fasta file containing all the adapters, PCR sequences etc. The naming of the various sequences "
				+ "within this file determines how they are used.");
		fileVar.setCommandParamater(TR_ILLUMINACLIP_STEP_fastaWithAdaptersSource);
		fileVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(fileVar);

		// The integer parameters below follow one pattern: the key doubles as command parameter,
		// and the group is Steps.
		IntVariableDescriptor intVar = VariableDescriptor.Int(TR_ILLUMINACLIP_STEP_seedMismatches, VariableRole.Option);
		intVar.setVariableName("Maximum mismatch count");
		intVar.setHelpMsg("Specifies the maximum mismatch count which will still allow a full match to be performed");
		intVar.setCommandParamater(TR_ILLUMINACLIP_STEP_seedMismatches);
		intVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(intVar);

		intVar = VariableDescriptor.Int(TR_ILLUMINACLIP_STEP_palindromeClipThreshold, VariableRole.Option);
		intVar.setVariableName("Palindrome Clip Threshold");
		intVar.setHelpMsg("Specifies how accurate the match between the two 'adapter ligated' reads must be for PE palindrome read alignment");
		intVar.setCommandParamater(TR_ILLUMINACLIP_STEP_palindromeClipThreshold);
		intVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(intVar);

		intVar = VariableDescriptor.Int(TR_ILLUMINACLIP_STEP_simpleClipThreshold, VariableRole.Option);
		intVar.setVariableName("Simple Clip Threshold");
		intVar.setHelpMsg("Specifies how accurate the match between any adapter etc. sequence must be against a read");
		intVar.setCommandParamater(TR_ILLUMINACLIP_STEP_simpleClipThreshold);
		intVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(intVar);

		intVar = VariableDescriptor.Int(TR_ILLUMINACLIP_STEP_minAdapterLength, VariableRole.Option);
		intVar.setVariableName("Min Adapter Length");
		intVar.setHelpMsg("In addition to the alignment score, palindrome mode can verify that a minimum length of adapter has been detected. If unspecified, "
				+ "this defaults to 8 bases, for historical reasons. However, since palindrome mode has a very low false positive rate, this can be "
				+ "safely reduced, even down to 1, to allow shorteradapter fragments to be removed.");
		intVar.setCommandParamater(TR_ILLUMINACLIP_STEP_minAdapterLength);
		intVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(intVar);

		chechVar = VariableDescriptor.Checked(TR_ILLUMINACLIP_STEP_keepBothReads, VariableRole.Option);
		chechVar.setVariableName("Keep Both Reads");
		chechVar.setHelpMsg("Afterread-though has been detectedby palindrome mode, and the adapter sequence removed, the reverse read "
				+ "contains the same sequence information as the forward read, albeit in reverse complement. For this reason, the default "
				+ "behaviour is to entirely drop the reverse read. By Checking this parameter, the reverse read will also be retained, "
				+ "which may be useful e.g. if the downstream tools cannot handle a combination of paired and unpaired reads.");
		chechVar.setCommandParamater(TR_ILLUMINACLIP_STEP_keepBothReads);
		chechVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(chechVar);

		// SLIDINGWINDOW
		chechVar = VariableDescriptor.Checked(TR_SLIDINGWINDOW_STEP, VariableRole.Option);
		chechVar.setVariableName("SLIDINGWINDOW: Perform a sliding window trimming");
		chechVar.setHelpMsg("Perform a sliding window trimming, cutting once the average quality within the window falls below a threshold");
		chechVar.setCommandParamater(TR_SLIDINGWINDOW_STEP);
		chechVar.setVariableGroup(GROUP_STEPS);
		chechVar.setReadOnly(true);
		// Defaults to true, and createRules has no SetValueTo rule for it. The Condition.True
		// rules on window size and required quality therefore see this default.
		chechVar.setDefaultValue(true);
		jobDesc.addVariable(chechVar);
		intVar = VariableDescriptor.Int(TR_SLIDINGWINDOW_STEP_windowSize, VariableRole.Option);
		intVar.setVariableName("Window Size");
		intVar.setHelpMsg("specifies the number of bases to average across");
		intVar.setCommandParamater(TR_SLIDINGWINDOW_STEP_windowSize);
		intVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(intVar);

		intVar = VariableDescriptor.Int(TR_SLIDINGWINDOW_STEP_requiredQuality, VariableRole.Option);
		intVar.setVariableName("Required Quality");
		intVar.setHelpMsg("Specifies the average quality required in sliding window trimming");
		intVar.setCommandParamater(TR_SLIDINGWINDOW_STEP_requiredQuality);
		intVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(intVar);

		// LEADING
		intVar = VariableDescriptor.Int(TR_LEADING_STEP, VariableRole.Option);
		// For this step and the four after it, the step variable itself holds the numeric value,
		// so no separate checkbox is created.
		intVar.setVariableName("Minimum quality for Leading");
		intVar.setHelpMsg("Specifies the minimum quality required to keep a base from the beginning.Remove low quality bases from the beginning. As long as "
				+ "a base has a value below this threshold the base is removed and the next base will be investigated.");
		intVar.setCommandParamater("LEADING");
		intVar.setVariableGroup(GROUP_STEPS);
		// The ':' separator is set so the fallback branch of generateCommand can render the
		// parameter as LEADING:<n>, with the name and the value joined.
		intVar.setCommandParamaterSep(":");
		jobDesc.addVariable(intVar);

		// TRAILING
		intVar = VariableDescriptor.Int(TR_TRAILING_STEP, VariableRole.Option);
		intVar.setVariableName("Minimum quality for Trailing");
		intVar.setHelpMsg(
				"Specifies the minimum quality required to keep a base from the end. Remove low quality bases from the end. As long as a base has a value "
						+ "below this threshold the base is removed and the next base (which as trimmomatic is starting from the 3` prime end "
						+ "would be base preceding the just removed base) will be investigated. This approach can be used removing the special"
						+ " illumina \"low quality segment\" regions (which are marked with quality score of 2)");
		intVar.setCommandParamater("TRAILING");
		intVar.setVariableGroup(GROUP_STEPS);
		// Same separator as LEADING, giving TRAILING:<n>.
		intVar.setCommandParamaterSep(":");
		jobDesc.addVariable(intVar);

		// CROP
		intVar = VariableDescriptor.Int(TR_CROP_STEP, VariableRole.Option);
		intVar.setVariableName("Crop length");
		intVar.setHelpMsg("Specifies Crop length: The number of bases to keep, from the start of the read. Removes bases regardless of quality from the end of the read, "
				+ "so that the read has maximally the specified length after this step has been performed. Steps performed after CROP "
				+ "might of course further shorten the read.");
		intVar.setCommandParamater("CROP");
		intVar.setVariableGroup(GROUP_STEPS);
		// Same separator, giving CROP:<n>.
		intVar.setCommandParamaterSep(":");
		jobDesc.addVariable(intVar);

		// HEADCROP
		intVar = VariableDescriptor.Int(TR_HEADCROP_STEP, VariableRole.Option);
		intVar.setVariableName("Head Crop length");
		intVar.setHelpMsg("Specifies Crop length: The number of bases to keep, from the start of the read. Removes the specified number of bases, regardless of quality, from the"
				+ " beginning of the read.");
		intVar.setCommandParamater("HEADCROP");
		intVar.setVariableGroup(GROUP_STEPS);
		// Same separator, giving HEADCROP:<n>.
		intVar.setCommandParamaterSep(":");
		jobDesc.addVariable(intVar);

		// MINLEN
		intVar = VariableDescriptor.Int(TR_MINLEN_STEP, VariableRole.Option);
		intVar.setVariableName("Head Crop length");
		intVar.setHelpMsg("Specifies the minimum length of reads to be kept.Removes reads that fall below the specified minimal length. If "
				+ "required, it should normally be after all other processing steps. Reads removed by this step will be counted and "
				+ "included in the \"dropped reads\" count presented in the trimmomatic summary.");
		intVar.setCommandParamater("MINLEN");
		// Same separator, giving MINLEN:<n>.
		intVar.setCommandParamaterSep(":");
		intVar.setVariableGroup(GROUP_STEPS);
		jobDesc.addVariable(intVar);
	}

	/**
	 * Rules come in two layers. The first ties each step variable to STEP_SELECTED with EqualTo on
	 * the step key. The second ties each ILLUMINACLIP and SLIDINGWINDOW parameter to its checkbox
	 * with Condition.True, looking parameters up with getVariableByCMDSwitch because their
	 * command-parameter names equal their keys.
	 */
	@Override
	protected void createRules() {
		// Enable together with SetValueTo "true" switches the read-only ILLUMINACLIP checkbox on
		// once the step is selected, which cascades to the parameter rules further down.
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_ILLUMINACLIP_STEP), Condition.EqualTo, Action.Enable, TR_ILLUMINACLIP_STEP, true);
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_ILLUMINACLIP_STEP), Condition.EqualTo, Action.SetValueTo, TR_ILLUMINACLIP_STEP, "true",
				false);

		// SLIDINGWINDOW gets only an Enable rule, because its checkbox already defaults to true.
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_SLIDINGWINDOW_STEP), Condition.EqualTo, Action.Enable, TR_SLIDINGWINDOW_STEP, true);

		// Each value-carrying step is both enabled and made required when selected, since the step
		// variable itself supplies the number for the argument. TRAILING, CROP, HEADCROP and
		// MINLEN repeat this pair.
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_LEADING_STEP), Condition.EqualTo, Action.Enable, TR_LEADING_STEP, true);
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_LEADING_STEP), Condition.EqualTo, Action.SetToRequired, TR_LEADING_STEP, true);

		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_TRAILING_STEP), Condition.EqualTo, Action.Enable, TR_TRAILING_STEP, true);
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_TRAILING_STEP), Condition.EqualTo, Action.SetToRequired, TR_TRAILING_STEP, true);

		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_CROP_STEP), Condition.EqualTo, Action.Enable, TR_CROP_STEP, true);
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_CROP_STEP), Condition.EqualTo, Action.SetToRequired, TR_CROP_STEP, true);

		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_HEADCROP_STEP), Condition.EqualTo, Action.Enable, TR_HEADCROP_STEP, true);
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_HEADCROP_STEP), Condition.EqualTo, Action.SetToRequired, TR_HEADCROP_STEP, true);

		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_MINLEN_STEP), Condition.EqualTo, Action.Enable, TR_MINLEN_STEP, true);
		new VariablesRule(getVariable(STEP_SELECTED), getVariable(TR_MINLEN_STEP), Condition.EqualTo, Action.SetToRequired, TR_MINLEN_STEP, true);

		// ILLUMINACLIP
		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_fastaWithAdaptersSource), Condition.True,
				Action.Enable, true);
		// The adapter file, seed mismatches and both clip thresholds are enabled and required once
		// the checkbox is true; these four are exactly the fields formatted into the ILLUMINACLIP
		// argument.
		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_fastaWithAdaptersSource), Condition.True,
				Action.SetToRequired, true);

		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_seedMismatches), Condition.True, Action.Enable,
				true);
		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_seedMismatches), Condition.True,
				Action.SetToRequired, true);

		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_palindromeClipThreshold), Condition.True,
				Action.Enable, true);
		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_palindromeClipThreshold), Condition.True,
				Action.SetToRequired, true);

		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_simpleClipThreshold), Condition.True,
				Action.Enable, true);
		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_simpleClipThreshold), Condition.True,
				Action.SetToRequired, true);

		// Min adapter length and keep-both-reads are only enabled, not made required.
		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_minAdapterLength), Condition.True, Action.Enable,
				true);

		new VariablesRule(getVariable(TR_ILLUMINACLIP_STEP), getVariableByCMDSwitch(TR_ILLUMINACLIP_STEP_keepBothReads), Condition.True, Action.Enable,
				true);
		// SLIDINGWINDOW
		new VariablesRule(getVariable(TR_SLIDINGWINDOW_STEP), getVariableByCMDSwitch(TR_SLIDINGWINDOW_STEP_requiredQuality), Condition.True, Action.Enable,
				true);
		// Both sliding-window fields are required, because generateCommand formats them into
		// SLIDINGWINDOW:<windowSize>:<requiredQuality>.
		new VariablesRule(getVariable(TR_SLIDINGWINDOW_STEP), getVariableByCMDSwitch(TR_SLIDINGWINDOW_STEP_requiredQuality), Condition.True,
				Action.SetToRequired, true);

		new VariablesRule(getVariable(TR_SLIDINGWINDOW_STEP), getVariableByCMDSwitch(TR_SLIDINGWINDOW_STEP_windowSize), Condition.True, Action.Enable, true);
		new VariablesRule(getVariable(TR_SLIDINGWINDOW_STEP), getVariableByCMDSwitch(TR_SLIDINGWINDOW_STEP_windowSize), Condition.True, Action.SetToRequired,
				true);
	}

}
