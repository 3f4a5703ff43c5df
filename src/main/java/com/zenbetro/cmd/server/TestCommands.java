/*
 * Holds the command name the server uses for its print command.
 */
package com.zenbetro.cmd.server;

public class TestCommands {

	public static final String cmdPrint = "test.print";

}
