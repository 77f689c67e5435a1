/*
 * Drives the VOD package process through jBPM in memory and checks both its process variables and
 * the files it leaves under the NAS folder from the test properties. Before each test, emptyNAS
 * wipes that folder, recreates its four top-level folders, starts a fresh instance with filePath
 * set and signals once, which leaves the process at the receive package state. Tests then play the
 * sender through untar, which writes a tar into original/0 and signals again. The distribution
 * step additionally needs the encoded movie written by the test before one more signal. A failing
 * step surfaces as a DelegationException from signal and leaves its text in processFailureReason.
 */
package com.sysavio.showtime.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sysavio.showtime.action.util.ActionProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Map;
import java.util.TreeMap;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.DelegationException;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs vod-package-process.jpdl.xml in jBPM on packages made here, with the NAS of the test
 * actionhandler.properties. In memory every process instance has id 0.
 */
public class VODPackageProcessTest {
	/**
	 * The process gives each of these folders a subfolder named after the instance id, so "0" is
	 * expected under each.
	 */
	private static final String[] SUB_FOLDERS = { "original", "staging", "distribution", "reencoded" };
	private final File root = new File(ActionProperties.getString(ActionProperties.NAS_CONTENT_FOLDER));
	private ProcessInstance instance;
	private ContextInstance variables;

	@Before
	public void emptyNAS() throws Exception {
		if (root.exists()) {
			// Reversed path order puts children before their parents, so every directory is
			// already empty when it is deleted. For example, root/original/0 is deleted before
			// root/original.
			Files.walk(root.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.compareTo(a)).forEach(File::delete);
		}
		for (String subFolder : SUB_FOLDERS) {
			// mkdirs returns false when the folder already exists, so this also fails the test if
			// the wipe above left anything behind.
			assertTrue(new File(root, subFolder).mkdirs());
		}
		// The first signal runs the start steps that create the folders and variables checked
		// below.
		instance = new ProcessInstance(ProcessDefinition.parseXmlResource("vod-package-process.jpdl.xml"));
		variables = instance.getContextInstance();
		variables.setVariable("filePath", "/incoming/package.tar");
		instance.signal();
	}

	@Test
	public void initializeCreatesTheFoldersOfTheProcess() throws Exception {
		assertEquals("receive package", instance.getRootToken().getNode().getName());
		for (String subFolder : SUB_FOLDERS) {
			assertTrue(subFolder, new File(root, subFolder + "/0").isDirectory());
			// Reading POSIX permissions throws UnsupportedOperationException on a file system
			// without them, so this check only runs on POSIX systems.
			assertFalse(subFolder, Files.getPosixFilePermissions(new File(root, subFolder + "/0").toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		}
		// At this point originalPath names the folder; after untar it names the package file
		// inside it.
		assertEquals(new File(root, "original/0").getAbsolutePath(), variables.getVariable("originalPath"));
		assertEquals(new File(root, "staging/0").getAbsolutePath(), variables.getVariable("stagingPath"));
		assertEquals(new File(root, "distribution/0").getAbsolutePath(), variables.getVariable("distributionPath"));
		// encodedPath begins as the folder and becomes a file path only once a movie asset is
		// found.
		assertEquals(new File(root, "reencoded/0").getAbsolutePath(), variables.getVariable("encodedPath"));
		// fileName is the last segment of filePath, here "/incoming/package.tar".
		assertEquals("package.tar", variables.getVariable("fileName"));
		assertEquals("MPEG2", variables.getVariable("encodingProfile"));
		assertEquals("100%", variables.getVariable("performQC"));
		assertEquals(Boolean.TRUE, variables.getVariable("QCRequired"));
	}

	@Test
	public void untarExtractsThePackageAndReadsADI() throws Exception {
		untar("movie.mpg");
		assertEquals("encode", instance.getRootToken().getNode().getName());
		File staging = new File(root, "staging/0");
		assertEquals("staged movie", new String(Files.readAllBytes(new File(staging, "movie.mpg").toPath()), "UTF-8"));
		assertTrue(new File(staging, "poster.jpg").isFile());
		// ADI.XML is the metadata file untar looks for among the extracted files.
		assertEquals(new File(staging, "ADI.XML").getAbsolutePath(), variables.getVariable("metadataPath"));
		assertEquals(new File(root, "original/0/package.tar").getAbsolutePath(), variables.getVariable("originalPath"));
		assertEquals("PKG0001", variables.getVariable("packageAssetID"));
		assertEquals(Boolean.TRUE, variables.getVariable("hasMovieAsset"));
		assertEquals(new File(staging, "movie.mpg").getAbsolutePath(), variables.getVariable("movieFilePath"));
		// In the Java literal each backslash is doubled, so the expected value is
		// \\scratch\nas\staging\0\movie.mpg.
		assertEquals("\\\\scratch\\nas\\staging\\0\\movie.mpg", variables.getVariable("movieFilePathUNC"));
		// The encoded file takes the movie's name inside reencoded/0.
		assertEquals(new File(root, "reencoded/0/movie.mpg").getAbsolutePath(), variables.getVariable("encodedPath"));
		assertEquals("\\\\scratch\\nas\\reencoded\\0\\movie.mpg", variables.getVariable("encodedPathUNC"));
	}

	@Test
	public void tarPacksTheStagedFilesWithTheEncodedMovie() throws Exception {
		untar("movie.mpg");
		// Writes the file that the encoder would otherwise produce, so the tar step has a movie to
		// pack.
		Files.write(new File((String) variables.getVariable("encodedPath")).toPath(), "encoded movie".getBytes("UTF-8"));
		instance.signal();
		assertTrue(instance.hasEnded());
		Map<String, String> entries = new TreeMap<String, String>();
		TarInputStream in = new TarInputStream(new FileInputStream(new File(root, "distribution/0/package.tar")));
		// Reads every entry, keeping its content keyed by name.
		for (TarEntry entry; (entry = in.getNextEntry()) != null;) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			in.copyEntryContents(content);
			entries.put(entry.getName(), content.toString("UTF-8"));
			// an entry written without its modification time has a blank time field that tar rejects
			assertTrue(entry.getName(), entry.getModTime().getTime() > 0);
		}
		in.close();
		// The TreeMap sorts the names, so this checks that exactly these three entries exist and
		// nothing more.
		assertEquals("[ADI.XML, movie.mpg, poster.jpg]", entries.keySet().toString());
		// The staged movie was replaced in the archive by the encoded one.
		assertEquals("encoded movie", entries.get("movie.mpg"));
	}

	@Test
	public void tarFailsWhenTheEncodedMovieIsMissing() throws Exception {
		untar("movie.mpg");
		// No encoded file is written, so the tar step cannot find the movie.
		assertThrows(DelegationException.class, instance::signal);
		assertEquals("Encoded movie " + new File(root, "reencoded/0/movie.mpg").getAbsolutePath() + " could not be copied to the archive", variables.getVariable("processFailureReason"));
	}

	@Test
	public void untarFailsForAPackageThatIsNoTar() throws Exception {
		// Writes a package that is not a tar, then signals directly without going through untar.
		Files.write(new File(root, "original/0/package.tar").toPath(), "no tar".getBytes("UTF-8"));
		assertThrows(DelegationException.class, instance::signal);
		assertEquals("Package " + new File(root, "original/0/package.tar").getAbsolutePath() + " could not be extracted to " + new File(root, "staging/0").getAbsolutePath(), variables.getVariable("processFailureReason"));
	}

	@Test
	public void untarFailsForAMovieOutsideTheStagingFolder() throws Exception {
		// The movie path climbs out of the staging folder, so it is rejected.
		assertThrows(DelegationException.class, () -> untar("../x.mpg"));
		assertEquals("Movie asset ../x.mpg is not located inside the package folder", variables.getVariable("processFailureReason"));
		// movieFilePath stays unset after the rejection.
		assertNull(variables.getVariable("movieFilePath"));
	}

	@Test
	public void untarOfAPackageWithoutMovieKeepsTheEncodedFolder() throws Exception {
		// With no movie in ADI.XML, hasMovieAsset is left unset rather than set to false.
		untar(null);
		assertEquals("PKG0001", variables.getVariable("packageAssetID"));
		assertFalse(variables.hasVariable("hasMovieAsset"));
		assertNull(variables.getVariable("movieFilePath"));
		assertEquals(new File(root, "reencoded/0").getAbsolutePath(), variables.getVariable("encodedPath"));
	}

	/**
	 * Places package.tar in originalPath, as the sender does, and signals the process on to untar.
	 * The package holds ADI.XML naming the movie (none when movie is null), movie.mpg and poster.jpg.
	 */
	private void untar(String movie) throws Exception {
		// An empty string drops the movie Asset from ADI.XML entirely.
		String movieAsset = movie == null ? "" : "<Asset><Metadata><AMS Asset_Class=\"movie\"/></Metadata><Content Value=\"" + movie + "\"/></Asset>";
		String adi = "<ADI><Metadata><AMS Asset_Class=\"package\" Asset_ID=\"PKG0001\"/></Metadata><Asset>" + movieAsset
				+ "<Asset><Metadata><AMS Asset_Class=\"poster\"/></Metadata><Content Value=\"poster.jpg\"/></Asset></Asset></ADI>";
		TarOutputStream out = new TarOutputStream(new FileOutputStream(new File(root, "original/0/package.tar")));
		// movie.mpg is packed even when ADI.XML does not name it.
		String[][] files = { { "ADI.XML", adi }, { "movie.mpg", "staged movie" }, { "poster.jpg", "poster" } };
		for (String[] file : files) {
			byte[] content = file[1].getBytes("UTF-8");
			TarEntry entry = new TarEntry(file[0]);
			// The size goes into the entry header, so it must be set before putNextEntry.
			entry.setSize(content.length);
			out.putNextEntry(entry);
			out.write(content);
			out.closeEntry();
		}
		out.close();
		// Moves the process from receive package on to untar.
		instance.signal();
	}
}
