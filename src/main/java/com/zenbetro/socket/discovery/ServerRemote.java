package com.zenbetro.socket.discovery;

import com.zenbetro.cmd.models.CyclingThread;

/**
 * Classe para as informações de um servidor remoto.
 * Attributes:
 * 	ID: Id do dispositivo
 * 	ip: Ip do dispositivo
 * 	aliveTime: Tempo desde o ultimo sinal recebido.
 * 	aliveTimeot: Tempo maximo permitido até a expiração da conexão.
 * 	timeoutListener: Interface para tratar o evento de timeout.
 */
public class ServerRemote extends CyclingThread{

	private int id;
	private String ip;
	private int aliveTime;
	private int aliveTimeout;
	private ServerRemoteTimeoutListener timeoutListener;
	
	public ServerRemote( int id, String ip, int aliveTimeout, ServerRemoteTimeoutListener timeoutListener ){
		this.id = id;
		this.ip = ip;
		this.aliveTimeout = aliveTimeout;
		this.timeoutListener = timeoutListener;
		
		// Timer tick of 100 ms; aliveTime is incremented by the same value, so changing one
		// requires changing the other.
		this.setRunInterval(100);
		this.start();
	}
	
	@Override
	protected synchronized void runCycling() {
		
		if( this.isLosted() ){
			// Stopping triggers onStopCycling, which informs the listener exactly once per object.
			this.stopRunning();
		}else{
			// Counts time by cycles: with the 3000 ms default, expiry happens after about 30 ticks
			// without reset.
			this.aliveTime += 100;
		}
	}

	@Override
	protected void onStopCycling() {
		timeoutListener.onServerRemoteTimeout( this );
	}
	
	public int getID(){
		return this.id;
	}
	
	public String getIP(){
		return this.ip;
	}
	
	/**
	 * Reseta o timeout do alive time
	 * Este método deve ser chamado ao receber um sinal do serviço remoto
	 */
	synchronized void resetTimeout(){
		// Once expired, a late reset is refused so a stopped server is not revived; SearchService
		// will create a new entry instead.
		if( ! this.isLosted() )
			aliveTime = 0;
	}
	
	/**
	 * Verifica se o alive time deste serviço foi excedido.
	 * @return true caso a threead deva terminar.
	 */
	boolean isLosted(){
		if( this.aliveTime >= this.aliveTimeout ){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		// Identity is by IP only; a non-ServerRemote argument throws ClassCastException. hashCode
		// is not overridden.
		ServerRemote serverRemote = (ServerRemote)obj;
		return this.ip.equals( serverRemote.getIP() );
	}
	
}
