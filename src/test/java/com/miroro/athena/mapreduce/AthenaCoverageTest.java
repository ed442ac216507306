package com.miroro.athena.mapreduce;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AthenaCoverageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File records(String dir, String... visitorsAndTimes) throws Exception {
		File file = new File(folder.newFolder(dir), "part-0");
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < visitorsAndTimes.length; i += 2) {
			lines.append("x\u0001").append(visitorsAndTimes[i]).append('\u0001').append(visitorsAndTimes[i + 1]).append('\n');
		}
		Files.write(file.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
		return file.getParentFile();
	}

	/** Runs the job on a master and a delta set and gives its output lines. */
	private List<String> coverage(String... options) throws Exception {
		File master = records("user_features", "v1", "0", "v2", "0");
		File delta = records("delta", "v1", "5", "v3", "5", "v4", "50", "v5", "3", "v5", "3");
		File out = new File(folder.getRoot(), "out");
		File log = new File(folder.getRoot(), "job.log");

		// main calls System.exit, so the job runs in a child JVM with the local runner
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), AthenaCoverage.class.getName()));
		command.addAll(Arrays.asList(options));
		command.addAll(Arrays.asList(master + "," + delta, out.getPath()));
		Process job = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();

		int exit = job.waitFor();
		assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, exit);
		return Files.readAllLines(new File(out, "part-r-00000").toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void coverageOfDeltaVisitorsWithinTheWindow() throws Exception {
		assertEquals(Arrays.asList("v1\tcovered", "v3\tnot_covered", "v5\tnot_covered"),
				coverage("-start_ht_epoch", "1", "-end_ht_epoch", "9"));
	}

	@Test
	public void coverageWithoutTheWindowTakesTheArgumentsAfterTheOptions() throws Exception {
		assertEquals(Arrays.asList("v1\tcovered", "v3\tnot_covered", "v4\tnot_covered", "v5\tnot_covered"),
				coverage("-D", "mapreduce.job.reduces=1"));
	}
}
