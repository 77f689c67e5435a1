/*
 * Runs the video process from start to end in a single signal and checks the file names, NAS and
 * UNC paths, and QC settings it stores as variables. Expected NAS paths are built from the same
 * NAS content folder property that the process reads, so they match wherever that folder is.
 * Expected UNC strings are written out literally.
 */
package com.sysavio.showtime.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.showtime.action.util.ActionProperties;

import java.io.File;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Test;

/**
 * Runs video-process.jpdl.xml in jBPM, with the NAS of the test actionhandler.properties.
 */
public class VideoProcessTest {
	/**
	 * Root of the NAS folders, taken from the test properties.
	 */
	private final File root = new File(ActionProperties.getString(ActionProperties.NAS_CONTENT_FOLDER));

	@Test
	public void initializeSetsNamesPathsAndQC() {
		ContextInstance variables = run("/mnt/nas/content/incoming/clip.mov");
		assertEquals("clip.mov", variables.getVariable("fileName"));
		// The mapped prefix /mnt/nas/content becomes \\nas\content, and the rest of the path keeps
		// its segments.
		assertEquals("\\\\nas\\content\\incoming\\clip.mov", variables.getVariable("fileUNCPath"));
		// The file keeps its name but moves under original on the NAS.
		assertEquals(new File(root, "original/clip.mov").getAbsolutePath(), variables.getVariable("nasFilePath"));
		assertEquals("\\\\scratch\\nas\\original\\clip.mov", variables.getVariable("nasFileUNCPath"));
		assertEquals("\\\\scratch\\nas\\original\\clip.mov", variables.getVariable("nasFileUNCPathString"));
		// The re-encoded file swaps the extension for .mpg.
		assertEquals(new File(root, "reencoded/clip.mpg").getAbsolutePath(), variables.getVariable("reencodedFilePath"));
		assertEquals("\\\\scratch\\nas\\reencoded\\clip.mpg", variables.getVariable("reencodedFileUNCPath"));
		assertEquals("\\\\scratch\\nas\\reencoded\\clip.mpg", variables.getVariable("reencodedFileUNCPathString"));
		assertEquals("MPEG2", variables.getVariable("encodingProfile"));
		assertEquals(Boolean.TRUE, variables.getVariable("QCRequired"));
		assertEquals("100%", variables.getVariable("PerformQC"));
	}

	@Test
	public void reencodedNameReplacesOnlyTheLastExtension() {
		// For clip.v2.mov only .mov is replaced, giving clip.v2.mpg.
		assertEquals(new File(root, "reencoded/clip.v2.mpg").getAbsolutePath(), run("/in/clip.v2.mov").getVariable("reencodedFilePath"));
		// A name with no extension gets .mpg appended.
		assertEquals(new File(root, "reencoded/clip.mpg").getAbsolutePath(), run("/in/clip").getVariable("reencodedFilePath"));
	}

	private static ContextInstance run(String filePath) {
		ProcessInstance instance = new ProcessInstance(ProcessDefinition.parseXmlResource("video-process.jpdl.xml"));
		instance.getContextInstance().setVariable("filePath", filePath);
		instance.signal();
		// The process must reach its end on this one signal, with no wait state.
		assertTrue(instance.hasEnded());
		return instance.getContextInstance();
	}
}
