package org.telnofen.tyna.webapp.data;

/**
 * A name and value attached to a network (a row of the networkAttrs table).
 */
public class NetworkAttr {

	protected String name = null;

	protected String value = null;

	protected Integer networkId = null;

	public NetworkAttr(String name, String value, Integer networkId) {
		this.name = name;
		this.value = value;
		this.networkId = networkId;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Integer getNetworkId() {
		return networkId;
	}
}
