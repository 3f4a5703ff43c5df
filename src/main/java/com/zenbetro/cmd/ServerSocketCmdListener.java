/*
 * Callbacks a server command socket uses to report remote devices joining and leaving.
 */
package com.zenbetro.cmd;

import java.net.SocketAddress;

public interface ServerSocketCmdListener {
	public void onDeviceConect(SocketAddress ip);
	
	public void onDeviceDisconect(SocketAddress ip);
	
	public ServerSocketCmd getServerSocketCmd();
	
}
