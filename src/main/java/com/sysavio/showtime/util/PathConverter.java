package com.sysavio.showtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A Singleton utility class to convert a path between the Mount point format and the
 * UNC path format and vice versa.
 * This class reads the path data from the path configuration file to perform the 
 * conversions. 
 *
 */
public final class PathConverter {
	private static final String UNC_PATH_SEPARATOR_PATTERN = "\\\\";
	private static final String UNIX_PATH_SEPARATOR_PATTERN = "/";
	
	private static PathConverter INSTANCE = null;  	
	
	//Maintains mapping between the UNC path and the UNIX mount point format
	private Map<String, String> uncPathMap = new HashMap<String, String>();
	private Map<String, String> mountMap = new HashMap<String, String>();

	private static final String RESOURCE_PATH = "/showtime/pathConfiguration.properties";

	private PathConverter() {
		loadPathConfiguration();
	}

	/**
	 * The maps are cleared first so reloading keeps no stale mappings.
	 */
	private synchronized void loadPathConfiguration() {
		mountMap.clear();
		uncPathMap.clear();
		try (InputStream stream = this.getClass().getResourceAsStream(RESOURCE_PATH)) {
			// A missing resource gives a null stream. Loading it fails with an unchecked
			// exception, not the IOException handled below.
			Properties config = new Properties();
			config.load(stream);
			
			for(Object keyObject : config.keySet()) {
				// Keys are mount points and values are UNC paths. Both are trimmed so spaces
				// around '=' don't spoil prefix matches.
				String mountPath = ((String) keyObject).trim();
				String uncPath = config.getProperty(mountPath).trim();

				mountMap.put(mountPath, uncPath);
				// If two mount points share a UNC path, only one survives in the reverse map.
				uncPathMap.put(uncPath, mountPath);
			}
		} catch (IOException e) {
			String msg = "Failed to load the Path configuration file: " + RESOURCE_PATH;
			throw new RuntimeException(msg, e);
		}			
	}
	
	public static synchronized PathConverter getInstance() {		
		if (INSTANCE == null) {
			INSTANCE = new PathConverter();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Converts the UNC Path format to Unix format. 
	 * @param uncPath the path in UNC format
	 * @return the path in Unix format, or null if uncPath is null
	 */
	public String convertUNCToUnix(String uncPath) {
		if (uncPath == null) {
			return null;
		}
		
		String unixPath = replacePath(uncPath, true);
		// The pattern is a regex matching one backslash, so every backslash becomes a slash.
		return unixPath.replaceAll(UNC_PATH_SEPARATOR_PATTERN, UNIX_PATH_SEPARATOR_PATTERN);
	}
	
	/**
	 * Converts the Unix format to UNC path format. 
	 * @param unixPath the path in Unix format
	 * @return the path in UNC format, or null if unixPath is null
	 */
	public String convertUnixToUNC(String unixPath) {
		if (unixPath == null) {
			return null;
		}
		
		String uncPath = replacePath(unixPath, false);
		// In the replacement string, the four-character literal yields one backslash per slash.
		return uncPath.replaceAll(UNIX_PATH_SEPARATOR_PATTERN, UNC_PATH_SEPARATOR_PATTERN);
	}
	
	
	private String replacePath(String path, boolean isUNCPath) {
		String convertedPath = path.trim();
		
		Map<String, String> pathMap = (isUNCPath)? uncPathMap:mountMap; 
		
		// The first matching prefix wins, and HashMap order is unspecified, so overlapping
		// prefixes give no fixed result. For example, with "/mnt/a" mapped to "\\h\a", "/mnt/a/x"
		// becomes "\\h\a/x" before separator replacement.
		for(String mappedPath : pathMap.keySet()) {
			if (path.startsWith(mappedPath)) {
				//Replace the mapped path
				convertedPath = pathMap.get(mappedPath) + path.substring(mappedPath.length());
				break;
			}
		}
		
		return convertedPath;
	}
}
