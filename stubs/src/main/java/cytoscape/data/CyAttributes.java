// Stand-in for the Cytoscape 2 host type cytoscape.data.CyAttributes: string attributes by object id.
package cytoscape.data;

import java.util.HashMap;
import java.util.Map;

public class CyAttributes {

	protected Map values = new HashMap();

	public void setAttribute(String id, String name, String value) {
		values.put(id + "\t" + name, value);
	}

	public String getStringAttribute(String id, String name) {
		return (String) values.get(id + "\t" + name);
	}
}
