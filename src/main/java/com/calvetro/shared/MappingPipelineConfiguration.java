/*
 * Extends the input configuration with a reference choice for a mapping workflow: an existing
 * index, or a FASTA file and prefix to build one, plus a GTF file and an optional target mapper
 * name. The workflow's metadata tags pick one of five mapper jobs. The tags are tested in the
 * order Bowtie2, bwa, Tophat, hisat2, STAR, and the first match wins in every method that tests
 * them. onSettingWorkflow marks that mapper's index variables read-only and decides whether a GTF
 * applies. validate checks the reference against the mapper, and feedWorkflow then writes the
 * reference settings into the mapper job's variables.
 */
package com.calvetro.shared;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.IConfigurationWithReference;
import com.calvetro.workflow.manager.IWorkflowManager;

public class MappingPipelineConfiguration extends InputProcessingWorkflowConfiguration implements IConfigurationWithReference {

	/**
	 * Each constant is both a metadata tag and the job type passed to getJobByType, with the case
	 * used there.
	 */
	static final String Mapper_Bwa = "bwa";
	static final String Mapper_Bowtie2 = "Bowtie2";
	static final String Mapper_Tophat = "Tophat";
	static final String Mapper_Hisat2 = "hisat2";
	static final String Mapper_STAR = "STAR";

	/**
	 * Null or empty skips the mapper match check in validate.
	 */
	private String targetMapper = null;

	public MappingPipelineConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
	}

	@Override
	public IValidationResult validate() {
		IValidationResult res = super.validate();
		if (!res.isOK()) {
			return res;
		}
		String errMsg = "";

		if (this.targetMapper != null && !this.targetMapper.isEmpty()) {
			boolean doesMatch = checkMapperRefAgaisntWorkflowMapper(this.targetMapper);
			if (!doesMatch) {
				errMsg = "Selected Reference does not match selected Workflow mapper.";
			}
		}
		if (errMsg.isEmpty()) {
			// The buildNew flag decides which input is required: a FASTA file when building, an
			// existing index otherwise.
			if (this.refIndexSourceFastaFile.isEmpty() && this.buildNew == true) {
				errMsg = "No Reference Fasta File selected.";
			} else if (this.refIndex.isEmpty() && this.buildNew == false) {
				errMsg = "Reference Index is Empty.";
			}
		}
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
		
		WorkflowJob mapper=null;
        // An empty index always switches to building from the FASTA file, even when buildNew was
        // false.
        if (this.refIndex.isEmpty()) {
    		this.buildNew = true;
    	}
		// The branches differ only in variable names: bwa takes the FASTA file as
		// INPUT_INDEX_FASTA_FILE, and the others take it as INDEX_FASTA_FILE. Only Tophat and STAR
		// also set a GTF.
		if (pipeline.getMetadata().hasTag(Mapper_Bowtie2)) {
			mapper= pipeline.getJobByType(Mapper_Bowtie2);
    		if (this.buildNew) {
    			mapper.setValue("INPUT_INDEX_CHOICE", "true");
    			mapper.setValue("INDEX_FASTA_FILE", refIndexSourceFastaFile);
    			mapper.setValue("INPUT_INDEX_PREFIX", refPrefix);
    	
    		}
    		else {
    			mapper.setValue("INPUT_INDEX_CHOICE", "false");
    			mapper.setValue("INPUT_INDEX_FILE", refIndex);		
    		}
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Bwa)) {
			mapper= pipeline.getJobByType(Mapper_Bwa);
    		if (this.buildNew) {
    			mapper.setValue("INPUT_INDEX_CHOICE", "true");
    			mapper.setValue("INPUT_INDEX_FASTA_FILE", refIndexSourceFastaFile);
    			mapper.setValue("INPUT_INDEX_PREFIX", refPrefix);
    	
    		}
    		else {
    			mapper.setValue("INPUT_INDEX_CHOICE", "false");
    			mapper.setValue("INPUT_INDEX_FILE", refIndex);
    		}
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Tophat)) {
			mapper= pipeline.getJobByType(Mapper_Tophat);
			if (this.buildNew) {
    			mapper.setValue("INPUT_INDEX_CHOICE", "true");
    			mapper.setValue("INDEX_FASTA_FILE", refIndexSourceFastaFile);
    			mapper.setValue("INPUT_INDEX_PREFIX", refPrefix);
    	
    		}
    		else {
    			mapper.setValue("INPUT_INDEX_CHOICE", "false");
    			mapper.setValue("INPUT_INDEX_FILE", refIndex);
    		}
			// With a GTF, the -G variable gets the file and is locked. Without one, it stays
			// editable for the user.
			if (!(this.getRefereneceGTF()).isEmpty()) {
				mapper.getVariableByCMDSwitch("-G").setReadOnly(true);
				mapper.setValueByCMDSwitch("-G", this.getRefereneceGTF());
			}
			else {
				mapper.getVariableByCMDSwitch("-G").setReadOnly(false);
			}
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Hisat2)) {
			mapper= pipeline.getJobByType(Mapper_Hisat2);
			if (this.buildNew) {
    			mapper.setValue("INPUT_INDEX_CHOICE", "true");
    			mapper.setValue("INDEX_FASTA_FILE", refIndexSourceFastaFile);
    			mapper.setValue("INPUT_INDEX_PREFIX", refPrefix);
    	
    		}
    		else {
    			mapper.setValue("INPUT_INDEX_CHOICE", "false");
    			mapper.setValue("INPUT_INDEX_FILE", refIndex);
    		}
		}
		else if (pipeline.getMetadata().hasTag(Mapper_STAR)) {
			mapper= pipeline.getJobByType(Mapper_STAR);
			if (this.buildNew) {
    			mapper.setValue("INPUT_INDEX_CHOICE", "true");
    			mapper.setValue("INDEX_FASTA_FILE", refIndexSourceFastaFile);
    			mapper.setValue("INPUT_INDEX_PREFIX", refPrefix);
    	
    		}
    		else {
    			mapper.setValue("INPUT_INDEX_CHOICE", "false");
    			mapper.setValue("INPUT_INDEX_FILE", refIndex);
    		}
			// Same GTF handling as Tophat, through the --sjdbGTFfile switch.
			if (!(this.getRefereneceGTF()).isEmpty()) {
				mapper.getVariableByCMDSwitch("--sjdbGTFfile").setReadOnly(true);
				mapper.setValueByCMDSwitch("--sjdbGTFfile", this.getRefereneceGTF());
			}
			else {
				mapper.getVariableByCMDSwitch("--sjdbGTFfile").setReadOnly(false);
			}
		}
		return validation;
	}

	/**
	 * The index and the FASTA file are alternatives, and buildNew chooses between them. The prefix
	 * applies only when building.
	 */
	String refIndex = "";
	boolean buildNew = false;
	String refIndexSourceFastaFile = "";
	String refPrefix = "";
	String refGTF = "";
	protected boolean withGTF = false;
	protected boolean optionalGTF = true;

	/**
	 * Does not clear refIndex. With buildNew true, feedWorkflow uses the FASTA file even if an
	 * index is still stored.
	 */
	public void setReferenceIndexSourceFastaFile(String refIndexFastaFile, boolean buildNew) {
		this.refIndexSourceFastaFile = refIndexFastaFile;
		this.buildNew = buildNew;
	}

	public String getReferenceIndexSourceFastaFile() {
		return this.refIndexSourceFastaFile;
	}

	/**
	 * Choosing an existing index turns building off and clears the FASTA file and prefix.
	 */
	public void setReferenceIndex(String refIndex) {		
		this.buildNew = false;
		this.refIndex = refIndex;	
		this.refIndexSourceFastaFile = "";
		this.refPrefix = "";
	}
	
	public boolean isBuildNew() {
		return buildNew;
	}

	public String getReferenceIndex() {
		return this.refIndex;
	}

	public void setReferenecePrefix(String prefix) {
		this.refPrefix = prefix;
	}

	public String getReferenecePrefix() {
		return this.refPrefix;
	}

	public void setRefereneceGTF(String gtfFile) {
		this.refGTF = gtfFile;
	}

	public String getRefereneceGTF() {
		return this.refGTF;
	}

	public String getTargetMapper() {
		return this.targetMapper;
	}

	public void setTargetMapper(String targetMapper) {
		this.targetMapper = targetMapper;
	}

	/**
	 * Other names must match a workflow tag directly, with a case-sensitive comparison against the
	 * constants. Example: "Bowtie2" on a Tophat workflow returns true, while "bwa" returns true
	 * only on a workflow tagged "bwa".
	 */
	public boolean checkMapperRefAgaisntWorkflowMapper(String targetMapper) {
		// A Bowtie2 reference is accepted for both Bowtie2 and Tophat workflows
		if (targetMapper.equals(MappingPipelineConfiguration.Mapper_Bowtie2)) {
			if (pipeline.getMetadata().hasTag(MappingPipelineConfiguration.Mapper_Bowtie2)
					|| pipeline.getMetadata().hasTag(MappingPipelineConfiguration.Mapper_Tophat)) {
				return true;
			}
		} else if (pipeline.getMetadata().hasTag(targetMapper)) {
			return true;
		}
		return false;

	}

	@Override
	protected void onSettingWorkflow() {
		super.onSettingWorkflow();
		// Starts from the "GTF/GFF" tag, but each mapper branch overrides it. It becomes true for
		// Tophat and STAR and false for the others, so the tag alone counts only when no mapper
		// tag is present.
		this.withGTF = pipeline.getMetadata().hasTag("GTF/GFF");
		WorkflowJob mapper=null;
		
		if (pipeline.getMetadata().hasTag(Mapper_Bowtie2)) {
			mapper = pipeline.getJobByType(Mapper_Bowtie2);
			// The index variables are made read-only here because feedWorkflow fills them from
			// this configuration's reference fields.
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INDEX_FASTA_FILE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_PREFIX").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_FILE").setReadOnly(true);
			this.withGTF = false;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Bwa)) {
			mapper = pipeline.getJobByType(Mapper_Bwa);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_FASTA_FILE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_PREFIX").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_FILE").setReadOnly(true);
			this.withGTF = false;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Tophat)) {
			mapper = pipeline.getJobByType(Mapper_Tophat);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INDEX_FASTA_FILE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_PREFIX").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_FILE").setReadOnly(true);
			this.withGTF = true;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Hisat2)) {
			mapper = pipeline.getJobByType(Mapper_Hisat2);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INDEX_FASTA_FILE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_PREFIX").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_FILE").setReadOnly(true);
			this.withGTF = false;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_STAR)) {
			mapper = pipeline.getJobByType(Mapper_STAR);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INDEX_FASTA_FILE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_PREFIX").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_CHOICE").setReadOnly(true);
			mapper.getVariable("INPUT_INDEX_FILE").setReadOnly(true);
			// STAR additionally locks BAM_OUT.
			mapper.getVariable("BAM_OUT").setReadOnly(true);
			this.withGTF = true;
		}

	}

	/**
	 * Returns null when no workflow is set yet or when it carries none of the five mapper tags.
	 */
	public String getMapperName() {
		if (pipeline == null) {
			return null;
		}
		if (pipeline.getMetadata().hasTag(Mapper_Bowtie2)) {
			return Mapper_Bowtie2;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Bwa)) {
			return Mapper_Bwa;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Tophat)) {
			return Mapper_Tophat;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_Hisat2)) {
			return Mapper_Hisat2;
		}
		else if (pipeline.getMetadata().hasTag(Mapper_STAR)) {
			return Mapper_STAR;
		}
		return null;
	}

	/**
	 * Set to true here, and nothing in this class changes it.
	 */
	public boolean isOptionalGTF() {
		return this.optionalGTF;
	}

	public boolean isWithGTF() {
		return this.withGTF;
	}

}
