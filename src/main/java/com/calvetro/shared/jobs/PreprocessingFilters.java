/*
 * Attaches quality-control checks to a job descriptor. Each check pairs an extractor, which reads
 * one value from an input variable, with a filter that compares that value against a threshold
 * option or a fixed status. addPrepresoccesingFilter first builds an extractor that runs the
 * fastqc command over the job's output files. Fourteen metric checks then read that extractor's
 * report list rather than the original files. Options the user can set (extractor arguments and
 * thresholds) are registered on a separate validation descriptor, while every extractor and filter
 * goes onto the target descriptor. The good-read-percent and alignment-rate variants skip fastqc,
 * read the caller's files directly, and take their threshold option from the caller.
 */
package com.calvetro.shared.jobs;

import com.calvetro.workflow.descriptors.DescFilters;
import com.calvetro.workflow.descriptors.DescFilters.FCExpressionOperator;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class PreprocessingFilters {
	
	/**
	 * Group assigned to the threshold options built by the private metric methods. Extractor
	 * arguments, status checks and the caller-supplied PR/RM options are not put in this group.
	 */
	private final static String GROUP_FILTERS="Filters";
	
	public final static String FILTER_OPT_Q="Q_Filter";
	public final static String FILTER_OPT_QP="QP_ARG";
	public final static String FILTER_OPT_SC="SC_Filter";
	public final static String FILTER_OPT_GC="GC_Filter";
	public final static String FILTER_OPT_OS="OS_Filter";
	public final static String FILTER_OPT_AC="AC_Filter";
	public final static String FILTER_OPT_KC="KC_Filter";
	
	/**
	 * Builds the output descriptor that holds the fastqc report list. It is a FileList in the
	 * Output role that accepts only the ZIP format. A new descriptor is created on each call.
	 */
	private static VariableDescriptor createFastqcReports(){
		VariableDescriptor varOutputFiles= VariableDescriptor.createDescriptorFor("OUTPUT_REPORT_FILES", VariableType.FileList, VariableRole.Output);
		varOutputFiles.setVariableName("Output Reports");
		varOutputFiles.addAcceptedFileFormat("ZIP");
		return varOutputFiles;
	}
	
	
	/**
	 * Builds the fastqc extractor. Its input is the file list passed in, and its store is a fresh
	 * report descriptor. That report descriptor is also registered on validationJobDesc. The
	 * returned extractor is not added to any job here, so the caller has to add it to the target.
	 */
	private static DescFilters.JobDescriptorFilterExtractor createFastqcReportsTransformer(JobDescriptor validationJobDesc, VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor qcF= new DescFilters.JobDescriptorFilterExtractor("Extract QC from Output Fastq/Bam files");
		qcF.setCMDScript("fastqc");		
		VariableDescriptor reportFiles=createFastqcReports();
		validationJobDesc.addVariable(reportFiles);
		qcF.setInputVariable(varOutputFiles);
		qcF.setStoreVariable(reportFiles);
		return qcF;
	}
	
	
	/**
	 * Add Filters to check the qualify of the reads
	 * @param targetJobDesc
	 * @param varOutputFiles
	 */
	public static void addPrepresoccesingFilter(JobDescriptor targetJobDesc, VariableDescriptor varOutputFiles){
		// The validation descriptor id is the target id plus a suffix. For example, a target jobId
		// of "trim1" gives "trim1_validation".
		JobDescriptor validationJobDesc=new JobDescriptor(targetJobDesc.jobId+"_validation");
		DescFilters.JobDescriptorFilterExtractor qcF= createFastqcReportsTransformer(validationJobDesc,varOutputFiles); 

		// The fastqc extractor is added first, ahead of the fourteen metric extractors that read
		// its store variable.
		targetJobDesc.addExtractor(qcF);		
		// Each metric method receives qcF.getStoreVariable(), so its parameter named
		// varOutputFiles actually holds the ZIP report list, not the job's original output files.
		createPerBaseQualityScoreEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createPerSequenceMeanQualityScoreEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());		
		createPerContentQVariance5EndEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createPerContentKmer5EndEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createPerContentQVariance3EndEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createPerContentKmer3EndEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createPerSequenceGCContentStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createPerBaseNContentStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createSequenceDuplicationLevelsStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createOverrepresentedSequencesStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createAdapterContentStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createPercentAdapterContentStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());
		createKmerContentStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());		
		createNTotalFailedStatusEF(targetJobDesc,validationJobDesc,qcF.getStoreVariable());

		
	}

	
	
	/**
	 * Builds the per-base quality check. The extractor takes a --bp percentage argument and stores
	 * a Double (BPQ). A LessThan threshold filter then compares BPQ against BPQ_Threshold. Unlike
	 * the per-sequence variant, neither the --bp argument nor the threshold gets a default value
	 * here.
	 */
	private static void createPerBaseQualityScoreEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Min Quality Score Q Per BPQ (base positions percet)");
		extractor_QBP.setDesc("Extract Mean average Quality score for the target percent of base positions: Mean Average Quality Score in the [100-BPQ] percentile ");

		VariableDescriptor extractorArg= VariableDescriptor.createDescriptorFor("base_positions_percet", VariableType.Double, VariableRole.Option);
		extractorArg.setVariableName("Percent of Positions BP:");
		extractorArg.setHelpMsg("Percent of Positions [BP] that should have min quality score of [Q]");
		// The argument is passed to the extractor under the --bp flag. It is both registered on
		// the validation descriptor, where it can be set, and attached to the extractor through
		// addArg.
		extractorArg.setCommandParamater("--bp");
		validationJobDesc.addVariable(extractorArg);
		extractor_QBP.addArg(extractorArg);
		
		// The store variable is not registered on either descriptor here. Both the extractor and
		// the filter reference the same object, which links the extracted value to the comparison.
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("BPQ", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("Min Q quality score in the givin Percent of Positions BP");
		storeVariable.setHelpMsg("Min Quality score of Q  of BP of positions extracted from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);

		// The threshold option is the only descriptor in this method that is put in the Filters
		// group. It is registered on the validation descriptor rather than the target.
		VariableDescriptor filterOption=VariableDescriptor.createDescriptorFor("BPQ_Threshold", VariableType.Double, VariableRole.Option);
		filterOption.setVariableGroup(GROUP_FILTERS);
		filterOption.setVariableName("Min per base quality Score - Q");
		filterOption.setHelpMsg("Min Quality score of Q  that should the BP of positions have");
		validationJobDesc.addVariable(filterOption);
		
		DescFilters.JobDescriptorThresholdFilter QC_QBP= new DescFilters.JobDescriptorThresholdFilter();		

		QC_QBP.setName("QC-QBP");
		QC_QBP.setDesc("Per base quality Score - Q in BP");
		// LessThan places BPQ on the left and the threshold on the right. For example, a BPQ of 25
		// against a threshold of 28 evaluates 25 LessThan 28, which holds, while a BPQ of 30 does
		// not.
		QC_QBP.setComparisonOperator(FCExpressionOperator.LessThan);
		QC_QBP.setThresholdVariable(filterOption);
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		// The extractor is added before its filter, so the target's extractor list already holds
		// the producer of BPQ when the filter referencing it is added.
		targetJobDesc.addExtractor(extractor_QBP);
	
		targetJobDesc.addThresholdFilter(QC_QBP);
		
	}

	/**
	 * Builds a status check. A String extractor (PSGC_STATUS) reads the per-sequence GC status
	 * from the reports. An Equal filter compares it with the literal "fail". No option is created
	 * and validationJobDesc is not touched, so nothing in this check can be configured.
	 */
	private static void createPerSequenceGCContentStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Per Sequence GC content Status");
		extractor_QBP.setDesc("Extract Per Sequence GC content Status");

		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("PSGC_STATUS", VariableType.String, VariableRole.Output);
		storeVariable.setVariableName("Per Sequence GC content Status");
		storeVariable.setHelpMsg("Per Sequence GC content Status from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorStatusFilter QC_QBP= new DescFilters.JobDescriptorStatusFilter();		

		QC_QBP.setName("QC-PSGC_STATUS");
		QC_QBP.setDesc("PSGC_STATUS");
		QC_QBP.setComparisonOperator(FCExpressionOperator.Equal);
		// The comparison value is fixed. A status of "fail" matches, while "pass" or "warn" does
		// not match under Equal.
		QC_QBP.setStatusValue("fail");
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor_QBP);
		targetJobDesc.addThresholdFilter(QC_QBP);		
	}
	
	/**
	 * Same status pattern as the GC check, applied to per-base N content. The result is stored in
	 * PBN_STATUS and matched with Equal against "fail".
	 */
	private static void createPerBaseNContentStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Per Base N content Status");
		extractor_QBP.setDesc("Extract Per Base N content Status");

		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("PBN_STATUS", VariableType.String, VariableRole.Output);
		storeVariable.setVariableName("Per Base N content Status");
		storeVariable.setHelpMsg("Per Base N content Status from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorStatusFilter QC_QBP= new DescFilters.JobDescriptorStatusFilter();		

		QC_QBP.setName("QC-PBN_STATUS");
		QC_QBP.setDesc("PBN_STATUS");
		QC_QBP.setComparisonOperator(FCExpressionOperator.Equal);
		QC_QBP.setStatusValue("fail");
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor_QBP);
		targetJobDesc.addThresholdFilter(QC_QBP);		
	}
	
	/**
	 * Same status pattern, applied to sequence duplication levels. The result is stored in
	 * SDL_STATUS and matched against "fail". There is no threshold option.
	 */
	private static void createSequenceDuplicationLevelsStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Sequence duplication levels Status");
		extractor_QBP.setDesc("Extract Sequence duplication levels Status");

		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("SDL_STATUS", VariableType.String, VariableRole.Output);
		storeVariable.setVariableName("Sequence duplication levels Status");
		storeVariable.setHelpMsg("Sequence duplication levels from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorStatusFilter QC_QBP= new DescFilters.JobDescriptorStatusFilter();		

		QC_QBP.setName("QC-SDL_STATUS");
		QC_QBP.setDesc("SDL_STATUS");
		QC_QBP.setComparisonOperator(FCExpressionOperator.Equal);
		QC_QBP.setStatusValue("fail");
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor_QBP);
		targetJobDesc.addThresholdFilter(QC_QBP);		
	}

	/**
	 * Same status pattern, applied to overrepresented sequences. The result is stored in
	 * ORS_STATUS. The validation descriptor is passed in but not used in this method.
	 */
	private static void createOverrepresentedSequencesStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Overrepresented sequences checkStatus");
		extractor_QBP.setDesc("Extract Overrepresented sequences  Status");
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("ORS_STATUS", VariableType.String, VariableRole.Output);
		storeVariable.setVariableName("Overrepresented sequences Status");
		storeVariable.setHelpMsg("Overrepresented sequences from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorStatusFilter QC_QBP= new DescFilters.JobDescriptorStatusFilter();		

		QC_QBP.setName("QC-ORS_STATUS");
		QC_QBP.setDesc("ORS_STATUS");
		QC_QBP.setComparisonOperator(FCExpressionOperator.Equal);
		QC_QBP.setStatusValue("fail");
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor_QBP);
		targetJobDesc.addThresholdFilter(QC_QBP);		
	}

	/**
	 * Same status pattern, applied to adapter content. The result is stored in ADC_STATUS and
	 * compared with Equal against "fail".
	 */
	private static void createAdapterContentStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Adapter Content Status");
		extractor_QBP.setDesc("Extract Adapter Content Status");

		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("ADC_STATUS", VariableType.String, VariableRole.Output);
		storeVariable.setVariableName("Adapter Content Status");
		storeVariable.setHelpMsg("Adapter Content Status from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorStatusFilter QC_QBP= new DescFilters.JobDescriptorStatusFilter();		

		QC_QBP.setName("QC-ADC_STATUS");
		QC_QBP.setDesc("ADC_STATUS");
		QC_QBP.setComparisonOperator(FCExpressionOperator.Equal);
		QC_QBP.setStatusValue("fail");
		
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor_QBP);
		targetJobDesc.addThresholdFilter(QC_QBP);		
	}

	/**
	 * Same status pattern, stored in PADC_STATUS. It reads the same reports as the adapter content
	 * check but through a separately named extractor and filter.
	 */
	private static void createPercentAdapterContentStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Percent of Adapter Content Status");
		extractor_QBP.setDesc("Extract Percent of Adapter Content Status");

		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("PADC_STATUS", VariableType.String, VariableRole.Output);
		storeVariable.setVariableName("Percent of Adapter Content Status");
		storeVariable.setHelpMsg("Percent of Adapter Content Status from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorStatusFilter QC_QBP= new DescFilters.JobDescriptorStatusFilter();		

		QC_QBP.setName("QC-PADC_STATUS");
		QC_QBP.setDesc("PADC_STATUS");
		QC_QBP.setComparisonOperator(FCExpressionOperator.Equal);
		QC_QBP.setStatusValue("fail");
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor_QBP);
		targetJobDesc.addThresholdFilter(QC_QBP);		
	}

	/**
	 * Same status pattern, applied to k-mer content. The result is stored in KMC_STATUS and
	 * matched against "fail".
	 */
	private static void createKmerContentStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor_QBP=new DescFilters.JobDescriptorFilterExtractor("Kmer Content Status");
		extractor_QBP.setDesc("Extract Kmer Content Status");

		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("KMC_STATUS", VariableType.String, VariableRole.Output);
		storeVariable.setVariableName("Kmer Content Status");
		storeVariable.setHelpMsg("Kmer Content Status from fastqc report");
		extractor_QBP.setStoreVariable(storeVariable);
		extractor_QBP.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorStatusFilter QC_QBP= new DescFilters.JobDescriptorStatusFilter();		

		QC_QBP.setName("QC-KMC_STATUS");
		QC_QBP.setDesc("KMC_STATUS");
		QC_QBP.setComparisonOperator(FCExpressionOperator.Equal);
		QC_QBP.setStatusValue("fail");
		QC_QBP.setTargetVaraible(extractor_QBP.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor_QBP);
		targetJobDesc.addThresholdFilter(QC_QBP);		
	}
	
	
	
	
	/**
	 * Builds the per-sequence quality check. An extractor takes a --rp percentage of reads and
	 * stores a Double (RPQ). A LessThan threshold filter compares RPQ against RPQ_Threshold.
	 * Unlike the per-base check, both the argument and the threshold carry defaults.
	 */
	private static void createPerSequenceMeanQualityScoreEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor("Min Quality Score Q Per percent of reads RP");
		extractor.setDesc("Extract Mean average Quality score for the target percent of reads");

		VariableDescriptor extractorArg= VariableDescriptor.createDescriptorFor("reads_percet", VariableType.Double, VariableRole.Option);
		extractorArg.setVariableName("Percent of reads:");
		extractorArg.setHelpMsg("Percent of reads [RP] that should have min quality score of [Q]");
		// The default is given as a string, "50", even though the variable type is Double.
		extractorArg.setDefaultValue("50");

		extractorArg.setCommandParamater("--rp");
		validationJobDesc.addVariable(extractorArg);
		extractor.addArg(extractorArg);
		
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("RPQ", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("Min Q quality score in the givin RP");
		storeVariable.setHelpMsg("Min Quality score of Q of Percent of reads [RP] extracted from fastqc report");
		extractor.setStoreVariable(storeVariable);
		extractor.setInputVariable(varOutputFiles);

		VariableDescriptor filterOption=VariableDescriptor.createDescriptorFor("RPQ_Threshold", VariableType.Double, VariableRole.Option);
		filterOption.setVariableGroup(GROUP_FILTERS);
		filterOption.setVariableName("Min Per sequence quality Score - Q");
		filterOption.setHelpMsg("Min Quality score of Q  that should the RP of reads have");
		// With both defaults in place, an extracted RPQ of 18 evaluates 18 LessThan 20 and holds,
		// while an RPQ of 20 does not, because the comparison is strict.
		filterOption.setDefaultValue("20");
		validationJobDesc.addVariable(filterOption);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName("QC-QRP");
		QC_Filter.setDesc("Per sequence quality Score - Q in RP");
		QC_Filter.setComparisonOperator(FCExpressionOperator.LessThan);
		QC_Filter.setThresholdVariable(filterOption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor);
	
		targetJobDesc.addThresholdFilter(QC_Filter);
		
	}
	
	/**
	 * Builds the check on the count of passed statuses. An Int extractor (NP_Status) reads the
	 * reports with no extra argument. A LessThan filter compares the count against
	 * NP_Status_Threshold, which defaults to 5.
	 */
	private static void createNTotalFailedStatusEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor("Total Passed QC Status");
		extractor.setDesc("Extract number of passed QC Status");

		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("NP_Status", VariableType.Int, VariableRole.Output);
		storeVariable.setVariableName("Number of Passed QC Status");
		storeVariable.setHelpMsg("Number of Passed QC Status out of 11 status");
		extractor.setStoreVariable(storeVariable);
		extractor.setInputVariable(varOutputFiles);

		VariableDescriptor filterOption=VariableDescriptor.createDescriptorFor("NP_Status_Threshold", VariableType.Int, VariableRole.Option);
		filterOption.setVariableGroup(GROUP_FILTERS);
		filterOption.setVariableName("Min number of NP_Status to pass");
		filterOption.setHelpMsg("Min number of NP_Status to pass");
		filterOption.setDefaultValue("5");
		validationJobDesc.addVariable(filterOption);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName("QC-NP_Status");
		QC_Filter.setDesc("NP_Status");
		// Both sides are Int. With the default threshold, a count of 4 evaluates 4 LessThan 5 and
		// holds, while 5 or more does not.
		QC_Filter.setComparisonOperator(FCExpressionOperator.LessThan);
		QC_Filter.setThresholdVariable(filterOption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor);
	
		targetJobDesc.addThresholdFilter(QC_Filter);
		
	}
	
	/**
	 * Builds the 5'-end quality variance check. An extractor takes the number of bases to examine
	 * through --n5end (default 8) and stores the Double QVinN5End. A GreaterThan filter compares
	 * that value against QVinN5_Threshold, which defaults to 4.
	 */
	private static void createPerContentQVariance5EndEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor("Quality Score Q Variance across reads in N5End first Bases");
		extractor.setDesc("Quality Score Q Variance across reads in N5End first Bases");
		VariableDescriptor extractorArg= VariableDescriptor.createDescriptorFor("N5End", VariableType.Int, VariableRole.Option);
		extractorArg.setVariableName("N5End");
		extractorArg.setHelpMsg("Number of bases from 5'end to look at");
		extractorArg.setDefaultValue("8");
		extractorArg.setCommandParamater("--n5end");
		validationJobDesc.addVariable(extractorArg);
		extractor.addArg(extractorArg);
		
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("QVinN5End", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("Q Variance First N bases in 5'end");
		storeVariable.setHelpMsg("Q Variance First N bases in 5'end extracted from fastqc report");
		extractor.setStoreVariable(storeVariable);
		extractor.setInputVariable(varOutputFiles);

		VariableDescriptor filterOption=VariableDescriptor.createDescriptorFor("QVinN5_Threshold", VariableType.Double, VariableRole.Option);
		filterOption.setVariableGroup(GROUP_FILTERS);
		filterOption.setVariableName("Max quality score variance expected in First N bases from 5'end");
		filterOption.setHelpMsg("Max quality score variance expected in First N bases from 5'end");
		filterOption.setDefaultValue("4");
		validationJobDesc.addVariable(filterOption);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName("QC-QVN5");
		QC_Filter.setDesc("per content quality Score - QVN5");
		// GreaterThan matches the option's role as a maximum, in contrast to the LessThan used for
		// minimums. For example, a variance of 5.2 evaluates 5.2 GreaterThan 4 and holds, while
		// 4.0 does not.
		QC_Filter.setComparisonOperator(FCExpressionOperator.GreaterThan);
		QC_Filter.setThresholdVariable(filterOption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor);
	
		targetJobDesc.addThresholdFilter(QC_Filter);
		
	}

	/**
	 * Same shape as the 5'-end variance check, applied to the 3' end. The argument is passed
	 * through --n3end with a default of 3, and the value is stored in QVinN3End. The filter is
	 * GreaterThan against QVinN3_Threshold, which defaults to 4.
	 */
	private static void createPerContentQVariance3EndEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor("Quality Score Q Variance across reads in N3End first Bases");
		extractor.setDesc("Quality Score Q Variance across reads in N3End first Bases");
		VariableDescriptor extractorArg= VariableDescriptor.createDescriptorFor("N3End", VariableType.Int, VariableRole.Option);
		extractorArg.setVariableName("N3End");
		extractorArg.setHelpMsg("Number of bases from 3'end to look at");
		extractorArg.setDefaultValue("3");
		extractorArg.setCommandParamater("--n3end");
		validationJobDesc.addVariable(extractorArg);
		extractor.addArg(extractorArg);
		
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("QVinN3End", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("Q Variance First N bases in 3'end");
		storeVariable.setHelpMsg("Q Variance First N bases in 3'end extracted from fastqc report");
		extractor.setStoreVariable(storeVariable);
		extractor.setInputVariable(varOutputFiles);

		VariableDescriptor filterOption=VariableDescriptor.createDescriptorFor("QVinN3_Threshold", VariableType.Double, VariableRole.Option);
		filterOption.setVariableGroup(GROUP_FILTERS);
		filterOption.setVariableName("Max quality score variance expected in First N bases from 3'end");
		filterOption.setHelpMsg("Max quality score variance expected in First N bases from 3'end");
		filterOption.setDefaultValue("4");
		validationJobDesc.addVariable(filterOption);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName("QC-QVN3");
		QC_Filter.setDesc("per content quality Score - QVN3");
		QC_Filter.setComparisonOperator(FCExpressionOperator.GreaterThan);
		QC_Filter.setThresholdVariable(filterOption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor);
	
		targetJobDesc.addThresholdFilter(QC_Filter);
		
	}
	
	
	
	/**
	 * Builds the 5'-end k-mer check. The value stored is KmerinN5End, a log2 observed/expected
	 * figure, and it is filtered with GreaterThan against LGKinN5_Threshold, which defaults to 4.
	 * This method creates its own N5End descriptor, separate from the one in the variance check,
	 * with the same name, flag and default.
	 */
	private static void createPerContentKmer5EndEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor("Quality Score Q Variance across reads in N5End first Bases");
		extractor.setDesc("Quality Score Q Variance across reads in N5End first Bases");
		VariableDescriptor extractorArg= VariableDescriptor.createDescriptorFor("N5End", VariableType.Int, VariableRole.Option);
		extractorArg.setVariableName("N5End");
		extractorArg.setHelpMsg("Number of bases from 5'end to look at");
		extractorArg.setDefaultValue("8");
		extractorArg.setCommandParamater("--n5end");
		// A second N5End object is registered on the validation descriptor here. How that
		// descriptor treats two variables with the same name depends on its addVariable.
		validationJobDesc.addVariable(extractorArg);
		extractor.addArg(extractorArg);
		
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("KmerinN5End", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("log2 obs/Exp value of kmer content in First N bases in 5'end");
		storeVariable.setHelpMsg("Log2 obs/Exp value of kmer content in First N bases in 5'end extracted from fastqc report");
		extractor.setStoreVariable(storeVariable);
		extractor.setInputVariable(varOutputFiles);

		VariableDescriptor filterOption=VariableDescriptor.createDescriptorFor("LGKinN5_Threshold", VariableType.Double, VariableRole.Option);
		filterOption.setVariableGroup(GROUP_FILTERS);
		filterOption.setVariableName("Max Log2 obs/Exp value of kmer content in First N bases from 5'end");
		filterOption.setHelpMsg("Max Log2 obs/Exp value of kmer content in First N bases from 5'end");
		filterOption.setDefaultValue("4");
		validationJobDesc.addVariable(filterOption);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName("QC-LGKN5");
		QC_Filter.setDesc("kmer content - LGKN5");
		// With the default threshold, a log2 ratio of 4.5 evaluates 4.5 GreaterThan 4 and holds.
		// Since the value is a log2 ratio, a threshold of 4 corresponds to a 16-fold
		// observed/expected ratio.
		QC_Filter.setComparisonOperator(FCExpressionOperator.GreaterThan);
		QC_Filter.setThresholdVariable(filterOption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor);
	
		targetJobDesc.addThresholdFilter(QC_Filter);
		
	}
	/**
	 * Builds the 3'-end k-mer check. It has its own N3End descriptor (--n3end, default 3), stores
	 * KmerinN3End, and uses a GreaterThan filter against LGKinN3_Threshold, which defaults to 4.
	 */
	private static void createPerContentKmer3EndEF(JobDescriptor targetJobDesc, JobDescriptor validationJobDesc,VariableDescriptor varOutputFiles){
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor("Quality Score Q Variance across reads in N3End first Bases");
		extractor.setDesc("Quality Score Q Variance across reads in N3End first Bases");
		VariableDescriptor extractorArg= VariableDescriptor.createDescriptorFor("N3End", VariableType.Int, VariableRole.Option);
		extractorArg.setVariableName("N3End");
		extractorArg.setHelpMsg("Number of bases from 3'end to look at");
		extractorArg.setDefaultValue("3");
		extractorArg.setCommandParamater("--n3end");
		validationJobDesc.addVariable(extractorArg);
		extractor.addArg(extractorArg);
		
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("KmerinN3End", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("log2 obs/Exp value of kmer content in First N bases in 3'end");
		storeVariable.setHelpMsg("Log2 obs/Exp value of kmer content in First N bases in 3'end extracted from fastqc report");
		extractor.setStoreVariable(storeVariable);
		extractor.setInputVariable(varOutputFiles);

		VariableDescriptor filterOption=VariableDescriptor.createDescriptorFor("LGKinN3_Threshold", VariableType.Double, VariableRole.Option);
		filterOption.setVariableGroup(GROUP_FILTERS);
		filterOption.setVariableName("Max Log2 obs/Exp value of kmer content in First N bases from 3'end");
		filterOption.setHelpMsg("Max Log2 obs/Exp value of kmer content in First N bases from 3'end");
		filterOption.setDefaultValue("4");
		validationJobDesc.addVariable(filterOption);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName("QC-LGKN3");
		QC_Filter.setDesc("kmer content - LGKN3");
		QC_Filter.setComparisonOperator(FCExpressionOperator.GreaterThan);
		QC_Filter.setThresholdVariable(filterOption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor);
	
		targetJobDesc.addThresholdFilter(QC_Filter);
		
	}
	
	
	/**
	 * Add a filter on the percent of good reads after preprocessing
	 * @param targetJobDesc
	 * @param varOutputFiles
	 * @param varPROption
	 */
	public static void addPrepresoccesingPRFilter(JobDescriptor targetJobDesc, VariableDescriptor varOutputFiles,VariableDescriptor varPROption){
		// The validation descriptor uses a different suffix from addPrepresoccesingFilter. For
		// example, a jobId of "trim1" gives "trim1_p_validation", so the two descriptors get
		// distinct ids.
		JobDescriptor validationJobDesc=new JobDescriptor(targetJobDesc.jobId+"_p_validation");		
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor("Good reads percent");
		extractor.setDesc("Good reads percent");		
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("good_read_percent", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("good_read_percent after preprocessing");
		storeVariable.setHelpMsg("good_read_percent after preprocessing");
		// Unlike the fastqc metric methods, this store variable is registered on the validation
		// descriptor.
		validationJobDesc.addVariable(storeVariable);
		extractor.setStoreVariable(storeVariable);
		// The extractor reads the caller's files directly; no fastqc step runs before this check.
		extractor.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName("QC-PR");
		QC_Filter.setDesc("Good read precent");
		QC_Filter.setComparisonOperator(FCExpressionOperator.LessThan);
		// varPROption is used exactly as given. This method does not register it on any descriptor
		// and does not set its group or default, so the caller controls where it appears and what
		// value it holds.
		QC_Filter.setThresholdVariable(varPROption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());
		
		targetJobDesc.addExtractor(extractor);
	
		targetJobDesc.addThresholdFilter(QC_Filter);
		
		
	}
	/**
	 * These two fields supply the filter and extractor names in addPrepresoccesingRMFilter. They
	 * are not final, so reassigning either one changes the names of every alignment-rate check
	 * built after the change.
	 */
	public static String MAPPING_QC_OAR="QC-OAR";
	public static String MAPPING_Extractor_OAR="Overall Alignment Rate";
	/**
	 * Add a filter on the overall alignment rate after mapping
	 * @param targetJobDesc
	 * @param varOutputFiles
	 * @param varRMOption
	 * @return the job descriptor holding the alignment rate variable
	 */
	public static JobDescriptor addPrepresoccesingRMFilter(JobDescriptor targetJobDesc, VariableDescriptor varOutputFiles,VariableDescriptor varRMOption){
		// Here the validation descriptor is the target itself. The alignment_rate store variable
		// is therefore registered directly on the target, and the method returns the same object
		// it was given.
		JobDescriptor validationJobDesc=targetJobDesc;
		
		DescFilters.JobDescriptorFilterExtractor extractor=new DescFilters.JobDescriptorFilterExtractor(MAPPING_Extractor_OAR);
		extractor.setDesc("Overall alignment rate");		
		VariableDescriptor storeVariable= VariableDescriptor.createDescriptorFor("alignment_rate", VariableType.Double, VariableRole.Output);
		storeVariable.setVariableName("alignment_rate after mapping");
		storeVariable.setHelpMsg("alignment_rate after mapping");
		validationJobDesc.addVariable(storeVariable);
		extractor.setStoreVariable(storeVariable);
		extractor.setInputVariable(varOutputFiles);
		
		DescFilters.JobDescriptorThresholdFilter QC_Filter= new DescFilters.JobDescriptorThresholdFilter();		

		QC_Filter.setName(MAPPING_QC_OAR);
		QC_Filter.setDesc("Overall alignment rate");		
		QC_Filter.setComparisonOperator(FCExpressionOperator.LessThan);
		// As in the PR variant, the caller's option becomes the threshold with no change to its
		// group, default or registration. The comparison is alignment_rate LessThan varRMOption.
		QC_Filter.setThresholdVariable(varRMOption);
		QC_Filter.setTargetVaraible(extractor.getStoreVariable());		
		targetJobDesc.addExtractor(extractor);
		targetJobDesc.addThresholdFilter(QC_Filter);
		// Returning the target lets callers chain on it or reach the alignment_rate variable
		// registered above, with no separate descriptor to track.
		return validationJobDesc;
		
	}

}
