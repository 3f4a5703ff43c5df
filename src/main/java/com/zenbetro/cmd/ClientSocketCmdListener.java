/*
 * Callbacks a client command socket uses to report connection changes to its owner.
 */
package com.zenbetro.cmd;

public interface ClientSocketCmdListener {
	public void onServerConnect();
	public void onServerDisconnect();
	
	public ClientSocketCmd getClientSocketCmd();
}
