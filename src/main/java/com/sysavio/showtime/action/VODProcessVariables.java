package com.sysavio.showtime.action;

/**
 * Names of the process variables shared by the VOD package actions. "filePath", "fileName",
 * "encodingProfile", "QCRequired" and "processFailureReason" match ProcessVideoVariables, so both
 * sets address the same context entries.
 */
public class VODProcessVariables {

	//variable indicating the absolute path to the input file - UNIX format
	public static final String INPUT_FILE_PATH = "filePath";
	//variable indicating the name of the input file name
	public static final String INPUT_FILE_NAME = "fileName";
	//variable indicating the absolute path to the location where the original package was copied
	public static final String ORIGINAL_PACKAGE_PATH = "originalPath";
	//variable indicating the absolute path to the location where the package was untarred.
	public static final String STAGING_PATH = "stagingPath";
	//variable indicating the physical location where the movie asset present in the package is supposed to be encoded.
	public static final String ENCODED_PATH = "encodedPath";
	//variable indicating the physical location where the movie asset present in the package is supposed to be encoded.
	//This is in UNC format, kept as a plain string
	public static final String ENCODED_PATH_STRING = "encodedPathString";
	//variable indicating the physical location where the movie asset present in the package is supposed to be encoded.
	//This is in UNC format
	public static final String ENCODED_UNC_PATH = "encodedPathUNC";
	//variable indicating the name of the encoding profile used in XPort.
	public static final String ENCODING_PROFILE = "encodingProfile";
	//variable indicating the physical location where the finished package should be distributed
	public static final String DISTRIBUTION_PATH = "distributionPath";
	//variable indicating the location where the metadata file after untar is found.
	public static final String METADATA_PATH = "metadataPath";
	//variable indicating the location of movie asset present in the package
	public static final String MOVIE_ASSET_PATH = "movieFilePath";
	//variable indicating the location of movie asset present in the package - UNC format
	public static final String MOVIE_ASSET_UNC_PATH = "movieFilePathUNC";
	//variable indicating whether movie asset present or not.
	public static final String MOVIE_PRESENT = "hasMovieAsset";
	//variable indicating whether this file/package needs to be sent for QC or not.
	public static final String QC_REQUIRED = "QCRequired";
	//variable containing the PERFORM_QC percentage value.
	public static final String PERFORM_QC = "performQC";
	//variable indicating the failure reason due to workflow task
	public static final String FAILURE_REASON = "processFailureReason";
	//variable indicating the identifier in the package/content ADI.xml
	public static final String PACKAGE_ASSET_ID = "packageAssetID";
}
