/*
 * Sets up a fresh run of the VOD package workflow. It stores the input file name and creates
 * original, staging, distribution and encoded folders under the configured NAS root, each named as
 * a configured subfolder plus the process instance id. It then stores their absolute paths, the
 * encoding profile, the QC percentage and a random QC decision for the untar, encode and tar
 * steps.
 */
package com.sysavio.showtime.action;

import com.sysavio.showtime.action.util.ActionProperties;

import java.io.File;
import java.util.Random;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class VODProcessInitializeVariablesAction implements ActionHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys looked up in ActionProperties for the NAS root, the four subfolder names and the
	 * encoding profile.
	 */
	private String ROOT_FOLDER = "NAS.ContentFolderPath";
	private String ORIGINAL_FOLDER = "NAS.OriginalSubFolderPath";
	private String STAGING_FOLDER = "NAS.StagingSubFolderPath";
	private String REENCODED_FOLDER = "NAS.ReEncodedSubFolderPath";
	private String DISTRIBUTION_FOLDER = "NAS.DistributionSubFolderPath";
	private String ENCODING_PROFILE = "XPortProducer.ProfileName";
	private final String PERFORM_QC = "PerformQC";
	private static Logger logger = Logger.getLogger(VODProcessInitializeVariablesAction.class);
	
	public void execute(ExecutionContext context) throws Exception {
		
		String inputPath = getStringValue(context, VODProcessVariables.INPUT_FILE_PATH);
		// The id keeps runs apart: subfolder staging and id 42 give <root>/staging/42.
		long processInstanceId = context.getProcessInstance().getId();
				
		String rootPath = ActionProperties.getString(ROOT_FOLDER);
		
		File inputFile = new File(inputPath);
		String inputFileName = inputFile.getName();
		context.setVariable(VODProcessVariables.INPUT_FILE_NAME,inputFileName);
		
		String originalSubFolder = ActionProperties.getString(ORIGINAL_FOLDER) + "/" + processInstanceId;
		File originalFolder = new File(rootPath,originalSubFolder);
		// All four folders are created before any folder path is stored, so a failure leaves the
		// earlier folders on disk with none of their paths recorded.
		createFolder(originalFolder, context);
		
		String stagingSubFolder = ActionProperties.getString(STAGING_FOLDER) + "/" + processInstanceId;
		File stagingFolder = new File(rootPath,stagingSubFolder);
		createFolder(stagingFolder, context);
		
		String distributionSubFolder = ActionProperties.getString(DISTRIBUTION_FOLDER) + "/" + processInstanceId;
		File distributionFolder = new File(rootPath,distributionSubFolder);
		createFolder(distributionFolder, context);
		
		String encodedSubFolder = ActionProperties.getString(REENCODED_FOLDER) + "/" + processInstanceId;
		File encodedFolder = new File(rootPath,encodedSubFolder);
		createFolder(encodedFolder, context);
				
		String performQC = ActionProperties.getString(PERFORM_QC);
		Random random = new Random();
		boolean qcRequired = false;
		Double randomValue = random.nextDouble();
		logger.info("Random value = " + randomValue);
		// nextDouble lies in [0,1), so randomValue*100 lies in [0,100). A PerformQC of 10 sends
		// about one run in ten to QC, 0 sends none and 100 sends all. A non-numeric PerformQC
		// throws NumberFormatException here.
		if(randomValue*100 < new Double(performQC)){
			qcRequired = true;
		}
		String encodingProfile = ActionProperties.getString(ENCODING_PROFILE);
						
		context.setVariable(VODProcessVariables.ORIGINAL_PACKAGE_PATH,originalFolder.getAbsolutePath());
		context.setVariable(VODProcessVariables.STAGING_PATH,stagingFolder.getAbsolutePath());
		context.setVariable(VODProcessVariables.ENCODED_PATH,encodedFolder.getAbsolutePath());
		context.setVariable(VODProcessVariables.DISTRIBUTION_PATH,distributionFolder.getAbsolutePath());
		context.setVariable(VODProcessVariables.ENCODING_PROFILE, encodingProfile);
		context.setVariable(VODProcessVariables.PERFORM_QC,performQC+"%");
		context.setVariable(VODProcessVariables.QC_REQUIRED,qcRequired);
	}
	
	private String getStringValue(ExecutionContext context, String variableName) {
		Object value = context.getVariable(variableName); 
		return value == null ? null : value.toString();
	}
	
	/**
	 * mkdir creates only the last level, so the configured subfolder must already exist under the
	 * root. When mkdir returns false, whether the folder exists or could not be made, nothing
	 * happens. A new folder gets chmod 775, and waitFor blocks until chmod exits. Only an
	 * exception counts as failure, not chmod's exit status.
	 */
	private void createFolder(File folder,ExecutionContext context) throws Exception {
		try {
			if(folder.mkdir()) {
				logger.info("Directory created "+folder.getAbsolutePath());
				try {
					Process chmod = Runtime.getRuntime().exec(new String[] { "chmod", "775", folder.getPath() });
					chmod.getOutputStream().close();
					chmod.waitFor();
					chmod.getInputStream().close();
					chmod.getErrorStream().close();
				}
				catch(Exception ex) {
					context.setVariable(VODProcessVariables.FAILURE_REASON,ex.getMessage());
					throw ex;
				}
			}
		}
		catch(Exception ex) {
			context.setVariable(VODProcessVariables.FAILURE_REASON,ex.getMessage());
			throw ex;
		}
	}
}
