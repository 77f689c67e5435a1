package com.sysavio.showtime.action.util;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.File;

import org.apache.log4j.Logger;

/**
 * Provide helper methods to open an archive file. This class uses the generic
 * classes provided by the trueZIP library. It also tries to reduce the exception 
 * handling burden from the calling actions. 
 * This class uses de.schlichtherle.io.ArchiveDetector.ALL to detect archive files.
 * 
 */
public final class ArchiveUtility {
    private static final Logger logger = Logger.getLogger(ArchiveUtility.class);
    
    static {        
        // Use ALL as the default mechanism for archive file processing.
        File.setDefaultArchiveDetector( ArchiveDetector.ALL );
    } 
    
    private ArchiveUtility() {        
    }

    public static File openArchive(String archiveFilePath) {        
        // The detector is passed explicitly, so the path is treated as an archive whatever the
        // default is.
        return new File(archiveFilePath, ArchiveDetector.ALL);
    }

    public static File openArchive(String folderPath, String archiveFileName) {        
        return new File(folderPath, archiveFileName, ArchiveDetector.ALL);
    }
    
    /**
     * A null file is a no-op.
     */
    public static void closeArchive(File archiveFile) {
        if (archiveFile == null) {
            return;
        }
        try {
             // Only top-level archives are unmounted; nested archives are
             // left to their enclosing archive.
            if (archiveFile.isArchive() && archiveFile.getEnclArchive() == null) {
                // Unmounting writes pending changes back to the real archive file and releases it.
                File.umount(archiveFile);
            }
         } catch (Exception e) {
             // A failed unmount is only logged; the caller continues.
             logger.warn("Error unmounting archive file: " + archiveFile.toString(), e);
         }
    }
}
