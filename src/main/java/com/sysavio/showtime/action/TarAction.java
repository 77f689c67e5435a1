/*
 * Packs a VOD package for distribution. It opens an archive named after the input file in the
 * distribution folder and copies in every staging file except the one named like the encoded
 * movie. It then adds the encoded movie from ENCODED_PATH. Any failure stores its message in
 * FAILURE_REASON and is rethrown, and an opened archive is closed in every case.
 */
package com.sysavio.showtime.action;

import com.sysavio.showtime.action.util.ArchiveUtility;

import de.schlichtherle.io.File;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class TarAction implements ActionHandler{

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(TarAction.class);

	public void execute(ExecutionContext context) throws Exception {	
		
		String stagingPath = getStringValue(context, VODProcessVariables.STAGING_PATH);
		String distributionPath = getStringValue(context, VODProcessVariables.DISTRIBUTION_PATH);
		String encodedMoviePath =  getStringValue(context, VODProcessVariables.ENCODED_PATH);
		String packageName = getStringValue(context, VODProcessVariables.INPUT_FILE_NAME);
		
		// The loop below matches staging files against this name, so the archive gets the encoded
		// movie instead of the extracted original of the same name.
		String movieName = new File(encodedMoviePath).getName();
		
		logger.info("Movie name read : " + movieName);
		
		File archive = null;
		
		try {
			
			archive = ArchiveUtility.openArchive(distributionPath,packageName);		
			archive.mkdir();
	
			logger.info(" staging path = "+stagingPath);
			logger.info("distribution path = "+distributionPath);
						
			java.io.File[] list = (new File(stagingPath).listFiles());
			for(int i=0;i<list.length;i++){
				File f = (File) list[i];
				logger.info("Prepare to copy "+ f.getName());
				
				if (!f.getName().equalsIgnoreCase(movieName)) {
					File tarEntry = new File(archive, f.getName());
					logger.info(" Tar copy result : " + f.archiveCopyTo(tarEntry));
				}
			}
						
			File movieFile = new File(encodedMoviePath);
			File movieEntry = new File(archive,movieName);
			// With no movie asset encodedPath is still the encoded folder, which is not copied.
			if(!movieFile.archiveCopyTo(movieEntry) && !movieFile.isDirectory()) {
				throw new Exception("Encoded movie " + encodedMoviePath + " could not be copied to the archive");
			}
		}
		catch(Exception ex) {
			// Storing the message lets the workflow read why packing failed after the exception
			// ends this action.
			context.setVariable(VODProcessVariables.FAILURE_REASON,ex.getMessage());
			throw ex;
		}
		finally {
			// Null only when openArchive threw, leaving nothing to close.
			if(archive != null) {
				ArchiveUtility.closeArchive(archive);
			}
		}
	}
		
	private String getStringValue(ExecutionContext context, String variableName)  {
		Object value = context.getVariable(variableName);
		return value == null ? null : value.toString();
	}
	
}
