/*
 * Running this one class runs every test class listed in the annotation below.
 */
import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * Runs the JUnit classes that live among the main sources.
 */
@RunWith(Suite.class)
@SuiteClasses({
	// Each listed class must compile on the test classpath; to add a test to the run, add its
	// class literal here.
	be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityTest.class,
	be.ac.teltetia.info.bioedge.graphutilities.algorithms.context.ContextExtractorTest.class,
	be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal.DirectedBFSTest.class,
	be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal.DirectedDFSTest.class,
	be.ac.valtevel.mlg.utils.MeasurerTest.class
})
public class MainSourceJUnitTests
{
}
