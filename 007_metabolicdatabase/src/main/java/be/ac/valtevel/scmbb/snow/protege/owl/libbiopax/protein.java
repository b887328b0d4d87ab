package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

/**
 * BioPAX level 2 class protein (generated-code style: one accessor triple per property).
 */
public interface protein extends physicalEntity {

	String getSEQUENCE();

	void setSEQUENCE(String value);

	boolean hasSEQUENCE();

	bioSource getORGANISM();

	void setORGANISM(bioSource value);

	boolean hasORGANISM();
}
