package de.cybevio.lufia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of the tools from target/classes as a child process, types the given input at its
 * prompt and keeps what it prints and its exit code.
 */
public class ToolRun {
	public final String output;
	public final int exitCode;

	public ToolRun(String mainClass, String input, String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"-cp", "target/classes", mainClass));
		command.addAll(List.of(args));
		File printed = File.createTempFile("tool", ".out");
		printed.deleteOnExit();
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(printed).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes());
		}
		boolean ended = process.waitFor(20, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(ended, "the tool did not end");
		output = Files.readString(printed.toPath());
		exitCode = process.exitValue();
	}
}
