/*
 * Checked exception thrown when sending through a client that is not connected.
 */
package com.zenbetro.utils;

public class NotConnectedException extends Exception {

	public NotConnectedException() {
		super("Cliente não conectado.");
	}
}
