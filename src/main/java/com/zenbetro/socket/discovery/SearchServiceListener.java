package com.zenbetro.socket.discovery;

/**
 * Listener da classe SearchService
 * Deve implementar os metodos de acordo com o envento a ser tratado
 *
 */
public interface SearchServiceListener {
	
	/**
	 * Caso um servidor seja encontrado
	 * @param serverRemote Servidor remoto que foi encontrado
	 */
	public void onServerFound( ServerRemote serverRemote );
	
	/**
	 * Servidor perdeu a conexão. (Por algum meio de descoberta)
	 * @param serverRemote Servidor remoto que foi perdido
	 */
	public void onServerLost( ServerRemote serverRemote );
}
