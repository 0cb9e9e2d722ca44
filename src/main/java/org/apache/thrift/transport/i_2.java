/*
 * Returns the given transport unchanged, adding no wrapping around it.
 */
package org.apache.thrift.transport;

public class i_2 {

	public TTransport a(final TTransport trans) {
		return trans;
	}

}
