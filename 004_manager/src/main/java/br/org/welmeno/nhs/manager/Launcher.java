package br.org.welmeno.nhs.manager;

/**
 * Entry point of the runnable jar. JavaFX on the class path refuses a main class that extends
 * Application, so this class hands over to NHSManagerJFX.
 */
public class Launcher {

	public static void main(String[] args) {
		// Arguments are passed through unchanged; all startup happens in NHSManagerJFX.
		NHSManagerJFX.main(args);
	}
}
