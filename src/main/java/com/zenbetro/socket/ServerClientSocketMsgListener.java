/*
 * Package-private callbacks a client handle makes to its server for each line and on disconnect.
 */
package com.zenbetro.socket;

interface ServerClientSocketMsgListener {
	public void onDeviceMsg(ServerClientSocketMsg remoteClient, String msg);
	public void onClientDisconnect(ServerClientSocketMsg remoteClient);
}
