/*
 * A Swing test server. Its static singleton frame is built when the class loads and creates a
 * ServerSocketCmd on port 5000 with the commands in TestCommands' package. Device connects and
 * disconnects are printed to standard output.
 */
package com.zenbetro.cmd;

import com.zenbetro.cmd.server.TestCommands;

import java.awt.FlowLayout;
import java.net.SocketAddress;

import javax.swing.JFrame;

public class MainServerCmd extends JFrame implements ServerSocketCmdListener {
	public static void main(String[] args) {
		MainServerCmd.getInstance();
	}

	private static MainServerCmd instance = new MainServerCmd();

	public static MainServerCmd getInstance() {
		return instance;
	}

	private ServerSocketCmd serverSocketCmd;

	private MainServerCmd() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		
		setLayout(new FlowLayout());
		
		serverSocketCmd = new ServerSocketCmd(5000, 2, TestCommands.class.getPackage(), this);
		// Listening starts before the frame is packed and shown.
		serverSocketCmd.startListen();
		
		pack();
		setVisible(true);
	}

	@Override
	public void onDeviceConect(SocketAddress ip) {
		System.out.println(ip);
	}

	@Override
	public void onDeviceDisconect(SocketAddress ip) {
		System.out.println(ip + " disconect");
	}

	@Override
	public ServerSocketCmd getServerSocketCmd() {
		return serverSocketCmd;
	}

}
