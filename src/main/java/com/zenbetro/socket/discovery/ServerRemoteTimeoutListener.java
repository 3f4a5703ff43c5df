package com.zenbetro.socket.discovery;

/**
 * ServerRemoteTimeout para ser observado pela classe ServerRemote
 *
 */
interface ServerRemoteTimeoutListener {
	/**
	 * Acontece caso o servidor expire
	 * @param serverRemote Servidor que precisa ser tratado.
	 */
	public void onServerRemoteTimeout(ServerRemote serverRemote );
}
