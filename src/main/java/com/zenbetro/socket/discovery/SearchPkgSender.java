package com.zenbetro.socket.discovery;

import com.zenbetro.cmd.models.CyclingThread;
import com.zenbetro.utils.SuperIO;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe que envia pacotes de broadcast na porta UDP solicitada.
 * 
 *
 */
class SearchPkgSender extends CyclingThread{

	private final static Logger LOGGER = LoggerFactory.getLogger( SearchPkgSender.class );
	
	private int searchPort;
	private String broadcastAddress;
	private DatagramSocket sckUDP;
	private byte[] dataToSend;
	
	/**
	 * Construtor da classe, passa informações de configuração, 
	 * @param searchString String a ser enviada no pacote.
	 * @param searchPort Porta UDP para onde o pacote será enviado.
	 * @param searchInterval Intervalo (ms) de envio dos pacotes.
	 * @param myIP IP local usado para montar o endereço de broadcast.
	 */
	public SearchPkgSender( String searchString, int searchPort, int searchInterval, String myIP ){
		
		this.searchPort = searchPort;
		
		this.broadcastAddress = myIP.substring(0, myIP.lastIndexOf(".") + 1 ) + "255"; //substitui o host por 255
		
		this.setRunInterval( searchInterval );
		
		this.configSocketUDP( searchString );
		
	}
	
	/**
	 * Construtor da classe, passa informações de configuração, 
	 * @param searchString String a ser enviada no pacote.
	 * @param searchPort Porta UDP para onde o pacote será enviado.
	 * @param searchInterval Intervalo (ms) de envio dos pacotes.
	 */
	public SearchPkgSender( String searchString, int searchPort, int searchInterval ){
		
		this( searchString, searchPort, searchInterval, SuperIO.getMyIP().toString().replace( "/", "" ) );
		
	}
	
	private void configSocketUDP( String searchString ){
		try {
			// On failure sckUDP stays null and every later send or close throws.
			sckUDP = new DatagramSocket();
			dataToSend = searchString.getBytes();
		} catch (SocketException e) {
			LOGGER.error( e.getMessage() );
		}
		
	}
	
	@Override
	protected void runCycling() {
		//O endereço de broadcast para a parte de host 255.255.255.255 é usado para enviar o pacote às maquinas da rede local.
		
		LOGGER.info( "Endereço de broadcast: {}.", broadcastAddress ); 
		
		try {
				
			// The address is resolved on every cycle, so a bad address is reported each interval
			// instead of once.
			DatagramPacket pacote = new DatagramPacket( dataToSend, dataToSend.length, InetAddress.getByName( broadcastAddress ), searchPort );
			sckUDP.send(pacote);
			
			LOGGER.debug( "Broadcast com msg: '{}' enviado para broacast de rede na porta {}.", 
					new String( dataToSend ), searchPort );
				
		} catch (Exception e) {
			// Send errors are only logged, so the sender keeps retrying every interval.
			LOGGER.error("Erro ao enviar pacote de broadcast. \n {}", e);
		}
	}

	@Override
	protected void onStopCycling() {
		sckUDP.close();
	}

	public String getSearchString(){
		return new String( dataToSend );
	}

	public int getSearchPort(){
		return searchPort;
	}
	
}
