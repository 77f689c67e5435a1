package com.sysavio.showtime;

import com.sysavio.showtime.action.VODProcessVariables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.TreeMap;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;

/**
 * Example host run, in place of a jBPM server: parses a process definition from the classpath,
 * starts it with filePath set to the given path, signals it to the end and prints the process
 * variables. At the VOD wait states it also does what the outside parties do: it copies the input
 * package into originalPath, and stands in for the encoder (a device, not rebuilt here) by copying
 * movieFilePath, unchanged, to encodedPath.
 * Arguments: video-process.jpdl.xml or vod-package-process.jpdl.xml, then the file path.
 */
public class RunProcess {
	public static void main(String[] args) throws Exception {
		ProcessInstance instance = new ProcessInstance(ProcessDefinition.parseXmlResource(args[0]));
		ContextInstance variables = instance.getContextInstance();
		variables.setVariable(VODProcessVariables.INPUT_FILE_PATH, args[1]);
		instance.signal();
		while (!instance.hasEnded()) {
			String state = instance.getRootToken().getNode().getName();
			if (state.equals("receive package")) {
				copy(args[1], new File(variable(variables, VODProcessVariables.ORIGINAL_PACKAGE_PATH),
						variable(variables, VODProcessVariables.INPUT_FILE_NAME)).getPath());
			} else if (state.equals("encode") && variables.hasVariable(VODProcessVariables.MOVIE_PRESENT)) {
				copy(variable(variables, VODProcessVariables.MOVIE_ASSET_PATH),
						variable(variables, VODProcessVariables.ENCODED_PATH));
			}
			instance.signal();
		}
		System.out.println(new TreeMap<Object, Object>(variables.getVariables()));
	}

	private static String variable(ContextInstance variables, String name) {
		return (String) variables.getVariable(name);
	}

	private static void copy(String from, String to) throws Exception {
		Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
