/*
 * Runs script files as external processes through ProcessWrapper, either returning the running
 * wrapper or waiting for the exit code. Script text is first written to a temporary file and then
 * run through the same path. -1 is returned when the process cannot start, the wait is interrupted
 * or the file cannot be written.
 */
package br.org.welmeno.nhs.common.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptRunner {

  private static Logger logger = LoggerFactory.getLogger(ScriptRunner.class);

  public static ProcessWrapper runScriptAsync(File file, File workingDir) {
    ProcessWrapper script = new ProcessWrapper();
    if (script.run(file, workingDir)) {
      return script;
    } else {
      return null;
    }
  }

  public static int runScript(File file) {
    int exitVal = -1;
    ProcessWrapper script = runScriptAsync(file, null);
    if (script != null) {
      try {
        exitVal = script.waitFor();
      } catch (InterruptedException e) {
        logger.error("Erro ao executar script.", e);
      }
    }
    return exitVal;
  }

  public static int runScript(String scriptContent, String extension) {
    int exitVal = -1;
    // "bat" and ".bat" both give the suffix ".bat".
    if (!extension.startsWith(".")) {
      extension = "." + extension;
    }
    try {
      File f = File.createTempFile("script", extension);
      f.setExecutable(true, false);
      File scriptFile;
      if (Environment.isLinux()) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(f))) {
          writer.write(scriptContent);
        }
        scriptFile = f;
      } else {
        // Non-Linux hosts write the text in windows-1252 and add a .bat wrapper that starts it
        // through cmd /C; the wrapper is what runs.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(f), "windows-1252"))) {
          writer.write(scriptContent);
        }

        File wrapper = File.createTempFile("run", ".bat");
        wrapper.setExecutable(true, false);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(wrapper))) {
          writer.write("cmd /C \"" + f.getAbsolutePath() + "\"");
        }
        scriptFile = wrapper;
      }
      exitVal = ScriptRunner.runScript(scriptFile);
      // Prints the script's path, not the wrapper's.
      System.out.println(f.getPath());
    } catch (IOException e) {
      logger.error("Erro ao executar script.", e);
    }
    return exitVal;
  }

  public static void main(String[] args) {
    ScriptRunner.runScript("echo oi", "bat");
  }
}
