package com.sysavio.showtime.action;

/**
 * Names of the process variables read and written by the video actions. The values are the keys in
 * the process context, so changing one cuts off every node still using the old name. The private
 * constructor blocks instances.
 */
public final class ProcessVideoVariables {
	//Variable holding the input/source file path in UNIX format
	public static final String INPUT_FILE_PATH = "filePath";
	//Initialized variable that includes the source file path converted into corresponding UNC path 
	//for the UNIX-specific file path
	public static final String INPUT_FILE_UNC_PATH = "fileUNCPath";
	//Initialized variable which indicates the name of the file
	public static final String FILE_NAME = "fileName"; 
	//Initialized variable that includes the path to the location where the original file was copied.
	public static final String NAS_FILE_PATH = "nasFilePath";
	//Initialized variable that includes the NAS - UNC path for the NAS-specific file path 
	public static final String NAS_FILE_UNC_PATH = "nasFileUNCPath";
	//UNC path of the NAS file, kept as a plain string
	public static final String NAS_FILE_UNC_PATH_STRING = "nasFileUNCPathString";
	//Initialized variable that includes the path for the file after re-encoding
	public static final String RE_ENCODED_FILE_PATH = "reencodedFilePath";
	//Initialized variable that includes the corresponding UNC path
	//for the UNIX-specific file path
	public static final String RE_ENCODED_FILE_UNC_PATH = "reencodedFileUNCPath";
	//UNC path of the re-encoded file, kept as a plain string
	public static final String RE_ENCODED_FILE_UNC_PATH_STRING ="reencodedFileUNCPathString";
	//Flag, set at random, that determines whether or not the content needs to undergo QC
	public static final String QC_REQUIRED = "QCRequired";
	//Duration of the clip
	public static final String CLIP_DURATION = "clipDuration";
	//The configured encoding profile name given to XPort.  
	public static final String ENCODING_PROFILE = "encodingProfile";
	//Variable holds the workflow-specific failure reason
	public static final String FAILURE_REASON = "processFailureReason";
	
	private ProcessVideoVariables() {
	}
}
