/*
 * Holds the command name that the server's print command sends back to clients.
 */
package com.zenbetro.cmd.client;

public class TestCommandsClient {
	
	public static final String cmdPrintOnInput = "test.print.input";

}
