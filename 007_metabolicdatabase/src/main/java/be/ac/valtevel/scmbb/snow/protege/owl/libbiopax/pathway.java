package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

/**
 * BioPAX level 2 class pathway (generated-code style: one accessor triple per property).
 */
public interface pathway extends entity {

	Set getPATHWAY_COMPONENTS();

	void setPATHWAY_COMPONENTS(Set value);

	boolean hasPATHWAY_COMPONENTS();

	bioSource getORGANISM();

	void setORGANISM(bioSource value);

	boolean hasORGANISM();
}
