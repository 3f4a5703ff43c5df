/*
 * Client-side command that takes exactly one parameter and, when run on its own thread, prints it
 * with a "Print: " prefix through the client singleton.
 */
package com.zenbetro.cmd.client;

import com.zenbetro.cmd.MainClientCmd;
import com.zenbetro.cmd.models.Command;

import java.net.SocketAddress;

public class CmdPrintOnInput extends Command {

	protected CmdPrintOnInput() {
		super(TestCommandsClient.cmdPrintOnInput, 1);
	}

	@Override
	protected void implementation(SocketAddress remoteIP, String[] params) {
		MainClientCmd.getInstance().printMsg("Print: " + params[0]);
	}

}
