package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

/**
 * BioPAX level 2 class catalysis (generated-code style: one accessor triple per property).
 */
public interface catalysis extends control {

	String getDIRECTION();

	void setDIRECTION(String value);

	boolean hasDIRECTION();
}
