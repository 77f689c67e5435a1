package com.sysavio.showtime.action;

import com.sysavio.showtime.action.util.ActionProperties;
import com.sysavio.showtime.util.PathConverter;

import java.io.File;
import java.util.Random;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Workflow action that works out the names and the NAS and UNC paths for one input file, then
 * decides at random whether QC is needed. It stores all of these as process variables.
 */
public class InitializeVariablesAction implements ActionHandler {
	private static final long serialVersionUID = -8690377967308890445L;
	private static final String MPEG_EXTENSION = ".mpg";
	
	//Tandberg XPort producer property key for the name of the profile to use
	//when encoding a file
	private static final String ENCODER_PROFILE_NAME_PROPERTY = "XPortProducer.ProfileName";
	/**
	 * This one name is used twice: as the runtime property to read and as the process variable
	 * that gets the "NN%" string.
	 */
	private final String PERFORM_QC = "PerformQC";
	
	public InitializeVariablesAction() {
	}
	
	@SuppressWarnings("boxing")
	public void execute(ExecutionContext context) throws Exception {
		String filePath = getStringValue(context, ProcessVideoVariables.INPUT_FILE_PATH);
		//input file name and path to the input file
		File assetFile = new File(filePath);
		String fileName = assetFile.getName();
		// The last dot counts, so "clip.v2.mov" gives the base name "clip.v2" and the re-encoded
		// name "clip.v2.mpg". A name with no dot is kept whole before ".mpg" is added.
		int index = fileName.lastIndexOf(".");
		String baseFileName = index != -1 ? fileName.substring(0, index) : fileName;
		String reencodedFileName = baseFileName + MPEG_EXTENSION;
		
		//NAS.ContentFolderPath variable from the run time config properties that points
		//to the root of the converter folder 
		String contentFolderPath = ActionProperties.getString(ActionProperties.NAS_CONTENT_FOLDER);
		//NAS.OriginalSubFolderPath variable from the run time config properties that points
		//to where the original files should be copied to before converting them. 
		String originalSubFolderPath = ActionProperties.getString(ActionProperties.NAS_ORIGINAL_SUBFOLDER);
		//NAS.ReEncodedSubFolderPath variable from the run time config properties that points
		//to where the re-encoded file is to be stored
		String reencodedSubFolderPath = ActionProperties.getString(ActionProperties.NAS_REENCODED_SUBFOLDER);
		
		File nasContentFolder = new File(contentFolderPath);
		File originalFolder = new File(nasContentFolder, originalSubFolderPath);
		File reencodedFolder = new File(nasContentFolder, reencodedSubFolderPath);
		// The original copy keeps its own file name. Only the re-encoded file changes extension.
		String originalFilePath = new File(originalFolder, fileName).getAbsolutePath();
		String reencodedFilePath = new File(reencodedFolder, reencodedFileName).getAbsolutePath();
		
		PathConverter pathConverter = PathConverter.getInstance();
		String inputFileUNCPath = pathConverter.convertUnixToUNC(filePath);
		String originalFileUNCPath = pathConverter.convertUnixToUNC(originalFilePath);
		String reencodedFileUNCPath = pathConverter.convertUnixToUNC(reencodedFilePath);
		
		//XPort producer name of the encoding profile used to convert the file 
		String profileName = ActionProperties.getString(ENCODER_PROFILE_NAME_PROPERTY);
		
		// PerformQC is a percentage. nextDouble() is in [0,1), so the scaled value is in [0,100).
		// "25" sets qcRequired in about one run of four, "0" never sets it, and 100 or more always
		// does. A value that does not parse as a number throws here.
		String performQC = ActionProperties.getString(PERFORM_QC);
		Random random = new Random();
		boolean qcRequired = false;
		Double randomValue = random.nextDouble();
		if(randomValue*100 < new Double(performQC)){
			qcRequired = true;
		}
		
		context.setVariable(ProcessVideoVariables.FILE_NAME, fileName);
		context.setVariable(ProcessVideoVariables.INPUT_FILE_UNC_PATH, inputFileUNCPath);
		context.setVariable(ProcessVideoVariables.NAS_FILE_PATH, originalFilePath);
		context.setVariable(ProcessVideoVariables.NAS_FILE_UNC_PATH, originalFileUNCPath);
		// The same UNC path is written under both keys.
		context.setVariable(ProcessVideoVariables.NAS_FILE_UNC_PATH_STRING, originalFileUNCPath);
		context.setVariable(ProcessVideoVariables.RE_ENCODED_FILE_PATH, reencodedFilePath);
		context.setVariable(ProcessVideoVariables.RE_ENCODED_FILE_UNC_PATH, reencodedFileUNCPath);
		context.setVariable(ProcessVideoVariables.RE_ENCODED_FILE_UNC_PATH_STRING, reencodedFileUNCPath);
		context.setVariable(ProcessVideoVariables.ENCODING_PROFILE, profileName);
		context.setVariable(ProcessVideoVariables.QC_REQUIRED,qcRequired);
		// Written with a trailing "%", for example "25%", so this variable holds text, not a
		// number.
		context.setVariable(PERFORM_QC,performQC+"%");
	}
	
	/**
	 * Returns null when the variable is not set, otherwise the stored object's toString().
	 */
	private String getStringValue(ExecutionContext context, String variableName) {
		Object value = context.getVariable(variableName); 
		return value == null ? null : value.toString();
	}
}
