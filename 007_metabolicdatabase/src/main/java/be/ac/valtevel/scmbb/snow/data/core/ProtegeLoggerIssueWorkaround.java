package be.ac.valtevel.scmbb.snow.data.core;

/**
 * Called before each OWL model is read. The OWL reader used here (see the Protege stand-in) needs
 * no logger set-up, so there is nothing to work around.
 */
public class ProtegeLoggerIssueWorkaround {

	public static void workaround() {
	}
}
