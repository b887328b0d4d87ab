package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Runs an external command in a working directory and waits for it.
 */
public class CommandExecutor implements Callable<Integer> {

	private final String[] command;
	private final String workingDirectory;
	private final boolean verbose;

	/**
	 * @param verbose if true, the command's output goes to this program's output, else it is discarded
	 */
	public CommandExecutor(String[] command, String workingDirectory, boolean verbose) {
		this.command = command;
		this.workingDirectory = workingDirectory;
		this.verbose = verbose;
	}

	/** @return the exit code of the command */
	@Override
	public Integer call() {
		ProcessBuilder builder = new ProcessBuilder(command).directory(new File(workingDirectory));
		if (verbose) {
			builder.inheritIO();
		} else {
			builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		try {
			return builder.start().waitFor();
		} catch (IOException e) {
			throw new RuntimeException("Cannot run " + command[0] + ": " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}
}
