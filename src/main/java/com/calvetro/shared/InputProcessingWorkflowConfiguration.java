/*
 * Holds the input files, pairing flag, file format and library names chosen for a workflow, checks
 * them and writes them into the workflow's startup job. Each setter replaces its lists whole
 * rather than appending. validate() runs only after the superclass check passes, and
 * feedWorkflow() relies on its checks to index the lists safely. onSettingWorkflow() resets the
 * pairing flag from the workflow's "pairend" tag, so a value given to setIsPaired lasts only until
 * the workflow is set again.
 */
package com.calvetro.shared;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.configuration.IConfigurationWithInputFileList;
import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

import java.util.ArrayList;
import java.util.List;

public class InputProcessingWorkflowConfiguration extends SimpleWorkflowConfiguration implements IConfigurationWithInputFileList {

	protected boolean isPairEnd;
	protected String fileFormat = "";
	/**
	 * Combined list in call order; inputFiles1 and inputFiles2 keep the first and second mate
	 * files separately.
	 */
	protected ArrayList<String> inputFiles = new ArrayList<String>();
	protected ArrayList<String> inputFiles1 = new ArrayList<String>();
	protected ArrayList<String> inputFiles2 = new ArrayList<String>();
	protected ArrayList<String> library = new ArrayList<String>();

	public InputProcessingWorkflowConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
	}

	public void setIsPaired(boolean isPaired) {
		this.isPairEnd = isPaired;
	}

	public boolean isPairEnd() {
		return this.isPairEnd;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFileFormat() {
		return this.fileFormat;
	}

	/**
	 * Fills only the combined list and leaves both mate lists empty.
	 */
	public void setAllInputFiles(String[] inputFiles) {
		this.inputFiles.clear();
		this.inputFiles1.clear();
		this.inputFiles2.clear();
		for (String fi : inputFiles) {
			this.inputFiles.add(fi);
		}
	}
	
	public void setLibrary(String[] library) {
		this.library.clear();

		for (String li : library) {
			this.library.add(li);
		}
	}

	/**
	 * Only the first extra array is read, and a call with no extra array leaves inputFiles2 empty.
	 * Example: ({"a","b"}, {"c","d"}) gives inputFiles a,b,c,d, inputFiles1 a,b and inputFiles2
	 * c,d.
	 */
	public void setInputFiles(String[] inputFiles1, String[]... inputFiles2) {
		this.inputFiles.clear();
		this.inputFiles1.clear();
		this.inputFiles2.clear();
		for (String fi : inputFiles1) {
			this.inputFiles.add(fi);
			this.inputFiles1.add(fi);
		}
		if (inputFiles2 == null || inputFiles2.length == 0) {
			return;
		}
		for (String fi : inputFiles2[0]) {
			this.inputFiles.add(fi);
			this.inputFiles2.add(fi);
		}
	}

	public ArrayList<String> getInputFiles() {
		return this.inputFiles;
	}

	@Override
	public ArrayList<String> getInputFiles1() {
		return this.inputFiles1;
	}

	@Override
	public ArrayList<String> getInputFiles2() {
		return this.inputFiles2;
	}

	@Override
	public IValidationResult validate() {
		IValidationResult res = super.validate();
		if (!res.isOK()) {
			return res;
		}
		String errMsg = "";
		if (errMsg.isEmpty()) {

			if (this.inputFiles.isEmpty()) {
				errMsg = "No Input Files have been provided. Please select Files from your FTP Account.";
			}
			else {
				if(isPairEnd && (this.inputFiles1.size() != this.inputFiles2.size())) {
					errMsg = "Input File lists do not have the same number of files.";
				} else if (this.inputFiles1.size() < this.library.size()) {
					// feedWorkflow reads the files of each library by its index.
					errMsg = "There are more library names than input files.";
				}
			}
		}
		// Any message turns the result into a failure; otherwise the superclass result is returned
		// unchanged.
		if (!errMsg.isEmpty()) {
			return new ValidationResult(4, -1, errMsg);
		}
		return res;
	}
	
	@Override
	public IValidationResult feedWorkflow() {
		IValidationResult validation = super.feedWorkflow();
		if (!validation.isOK()) {
			return validation;
		}
		
		String inputVarValue = "";
		String librarynames = "";
		// Writes one line per library name, so mate files beyond the library count are not passed
		// on. Example: libraries L1,L2, paired, mates a1,a2 and b1,b2 give INPUT_FILES
		// "a1,b1\na2,b2\n" and INPUT_LIBRARY_NAMES "L1\nL2\n". More libraries than mate files
		// would make get(i) throw.
		for (int i = 0; i < library.size(); i++) {
			if (isPairEnd()) {
				inputVarValue += inputFiles1.get(i) + "," + inputFiles2.get(i) + "\n";
			} else {
				inputVarValue += inputFiles1.get(i) + "\n";			
			}
			librarynames += library.get(i) + "\n";
		}
		WorkflowStartupJob startJob = pipeline.getStartupJob();
		startJob.setValue("INPUT_FILES", inputVarValue);
		startJob.setValue("INPUT_LIBRARY_NAMES", librarynames);
		return validation;
	}


	@Override
	protected void onSettingWorkflow() {
		super.onSettingWorkflow();
		this.isPairEnd = this.pipeline.getMetadata().hasTag("pairend");
	}

	public List<String> getLibrary() {
		return this.library;
	}
}
