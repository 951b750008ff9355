/*
 * Runs a small shell script through ScriptRunner.runScript and expects the script's exit code, 3,
 * as the result. Every ProcessStreamReader thread reading the script's output must then end within
 * two seconds.
 */
package br.org.welmeno.nhs.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * ScriptRunner, which runs the update script and waits for it.
 */
public class ScriptRunnerTest {

	@Test
	public void theScriptsOutputReadersEndWithIt() throws Exception {
		assertEquals(3, ScriptRunner.runScript("#!/bin/sh\necho atualizado\nexit 3\n", "sh"));

		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ProcessStreamReader) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
	}
}
