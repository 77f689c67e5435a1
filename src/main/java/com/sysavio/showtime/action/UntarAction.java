/*
 * Unpacks an incoming VOD package and reads its ADI.XML metadata into process variables, using the
 * folders that VODProcessInitializeVariablesAction stored. The whole archive is extracted into the
 * staging folder, and the metadata is parsed only after the archive is closed. When the metadata
 * names a movie asset, ENCODED_PATH changes from the encoding folder to the file the encoded movie
 * should become, which TarAction later copies into the distribution archive.
 */
package com.sysavio.showtime.action;

import com.sysavio.showtime.action.util.ArchiveUtility;
import com.sysavio.showtime.util.PathConverter;

import de.schlichtherle.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;

public class UntarAction implements ActionHandler {
	
	private static final long serialVersionUID = -341236923644501661L;
	private static Logger logger = Logger.getLogger(UntarAction.class);
	private static String PACKAGE_ASSET_ID_XPATH = "//AMS[@Asset_Class='package']/@Asset_ID";
	private static String MOVIE_ASSET_XPATH = "//Asset[Metadata/AMS[@Asset_Class='movie']]/Content/@Value";
	
	public void execute(ExecutionContext context) throws Exception {
		String packagePath = getStringValue(context, VODProcessVariables.ORIGINAL_PACKAGE_PATH);
		String packageName = getStringValue(context, VODProcessVariables.INPUT_FILE_NAME);
		
		File VODPackage = new File(packagePath,packageName);
		
		// From here on ORIGINAL_PACKAGE_PATH names the package file itself, not the folder holding
		// it.
		context.setVariable(VODProcessVariables.ORIGINAL_PACKAGE_PATH,VODPackage.getAbsolutePath());
		
		String stagingPath = getStringValue(context, VODProcessVariables.STAGING_PATH);
		File stagingFolder = new File(stagingPath);
		
		File archive = ArchiveUtility.openArchive(VODPackage.getAbsolutePath());
		try {
			logger.info(" Extracting package to "+stagingFolder.getAbsolutePath());
			// copyAllTo reports failure by returning false, so that result is turned into an
			// exception to reach the catch that records FAILURE_REASON.
			if(!archive.copyAllTo(stagingFolder)) {
				throw new Exception("Package " + VODPackage.getAbsolutePath() + " could not be extracted to " + stagingFolder.getAbsolutePath());
			}
			logger.info(" Package extracted");
		}
		catch(Exception ex) {
			context.setVariable(VODProcessVariables.FAILURE_REASON,ex.getMessage());
			throw ex;
		}
		finally { 
			if(archive != null) {
				ArchiveUtility.closeArchive(archive);
			}
		}
		
		parseMetadata(stagingFolder, context);
	}
	
	private String getStringValue(ExecutionContext context, String variableName) {
		Object value = context.getVariable(variableName); 
		return value == null ? null : value.toString();
	}
	
	/**
	 * Canonical paths resolve '..' segments and symbolic links before the comparison. The trailing
	 * separator stops a sibling with a longer name from matching: folder /nas/staging/42 against
	 * file /nas/staging/421/a.mpg fails because the prefix is /nas/staging/42/. The folder itself
	 * fails too, as its path lacks that separator.
	 */
	private static boolean isInsideFolder(java.io.File folder, java.io.File file) throws java.io.IOException {
		String basePath = new java.io.File(folder.getAbsolutePath()).getCanonicalPath();
		String filePath = new java.io.File(file.getAbsolutePath()).getCanonicalPath();
		String prefix = basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator;
		return filePath.startsWith(prefix);
	}
	
	private void parseMetadata(java.io.File folder,ExecutionContext context) throws Exception {
		String metadataFilePath = "";
		// Takes the first entry named ADI.XML in any letter case; if none is found, the path stays
		// empty and METADATA_PATH is not set.
		if(folder.isDirectory()) {
			java.io.File[] fileList = folder.listFiles();
			for(int i=0;i<fileList.length;i++) {
				java.io.File f = fileList[i];
				logger.info("Reading Files : " + f.getName());
				if(f.getName().equalsIgnoreCase("ADI.XML")) {
					metadataFilePath = f.getAbsolutePath();
					context.setVariable(VODProcessVariables.METADATA_PATH,metadataFilePath);
					break;
				}
			}
		}		
		logger.info("Metadata file path = " + metadataFilePath);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//external entities and DTDs referenced by the package metadata are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new java.io.File(metadataFilePath));

		XPath xpath = XPathFactory.newInstance().newXPath();
		
		// The string form of evaluate gives an empty string when nothing matches, so
		// PACKAGE_ASSET_ID can be stored empty.
		String packageAssetID = xpath.evaluate(PACKAGE_ASSET_ID_XPATH,doc);
		if(packageAssetID != null) {
			context.setVariable(VODProcessVariables.PACKAGE_ASSET_ID,packageAssetID);
		}
		String movieAssetName = xpath.evaluate(MOVIE_ASSET_XPATH,doc);
		logger.info(" Movie asset name in ADI.xml = +" + movieAssetName + "+");
		
		// With a blank movie name nothing below runs, so MOVIE_PRESENT stays unset and
		// ENCODED_PATH keeps the encoding folder from initialization.
		if(movieAssetName != null && !movieAssetName.trim().equals("")) {
			context.setVariable(VODProcessVariables.MOVIE_PRESENT,true);
			
			java.io.File movieFile = new java.io.File(folder,movieAssetName);
			// A Content value such as ../../other/file.mpg would resolve outside the staging
			// folder, so it is rejected with a recorded reason.
			if(!isInsideFolder(folder, movieFile)) {
				String reason = "Movie asset " + movieAssetName + " is not located inside the package folder";
				context.setVariable(VODProcessVariables.FAILURE_REASON,reason);
				throw new Exception(reason);
			}
			context.setVariable(VODProcessVariables.MOVIE_ASSET_PATH,movieFile.getAbsolutePath());
			
			String movieFileUNC = PathConverter.getInstance().convertUnixToUNC(movieFile.getAbsolutePath());
			logger.info(" Movie File path " + movieFileUNC);
			context.setVariable(VODProcessVariables.MOVIE_ASSET_UNC_PATH,movieFileUNC);
			
			//overriding the encoding path with new values.
			
			String encodedPath = getStringValue(context, VODProcessVariables.ENCODED_PATH);
			
			String movieName = movieFile.getName();
			// Example: ENCODED_PATH /nas/encoded/42 and movie asset feature.mpg give
			// /nas/encoded/42/feature.mpg. Only the file name is kept, so a movie in a package
			// subfolder still lands directly in the encoding folder.
			java.io.File encodedFile = new java.io.File(encodedPath,movieName);
			String encodedFileUNC = PathConverter.getInstance().convertUnixToUNC(encodedFile.getAbsolutePath());
			
			context.setVariable(VODProcessVariables.ENCODED_PATH,encodedFile.getAbsolutePath());
			context.setVariable(VODProcessVariables.ENCODED_UNC_PATH,encodedFileUNC);
			context.setVariable(VODProcessVariables.ENCODED_PATH_STRING, encodedFileUNC);
		} 
	}
}
