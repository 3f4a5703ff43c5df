/*
 * Server-side command with one parameter. It prints the parameter to standard output and, when the
 * server socket is available, sends the client print command with the same parameters back to the
 * address that issued it. Send failures are only printed.
 */
package com.zenbetro.cmd.server;

import com.zenbetro.cmd.MainServerCmd;
import com.zenbetro.cmd.ServerSocketCmd;
import com.zenbetro.cmd.client.TestCommandsClient;
import com.zenbetro.cmd.models.Command;
import com.zenbetro.utils.NotConnectedException;

import java.io.IOException;
import java.net.SocketAddress;

public class CmdPrint extends Command {

	protected CmdPrint() {
		super(TestCommands.cmdPrint, 1);
	}

	@Override
	protected void implementation(SocketAddress remoteIP, String[] params) {
		System.out.println("Implementation de CmdPrint: " + params[0]);
		ServerSocketCmd serverSocketCmd = MainServerCmd.getInstance().getServerSocketCmd();
		if(serverSocketCmd != null) {
			try {
				serverSocketCmd.sendCommand(remoteIP, TestCommandsClient.cmdPrintOnInput, params);
			} catch (NotConnectedException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
	}
	

}
