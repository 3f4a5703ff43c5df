package com.zenbetro.socket.discovery;

import com.zenbetro.cmd.models.CyclingThread;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe responsavel por esperar por paotes de broadcast na rede e responder
 * com o ID do servidor e a porta socket. <br>
 * Desta forma os clientes podem encontrar os servidores na rede.
 * 
 *
 */
public class DiscoveryService extends CyclingThread{

	private final static Logger LOGGER = LoggerFactory.getLogger( DiscoveryService.class );
	
	private DatagramSocket sckUDP;
	private DatagramPacket pacote;
	
	private String searchingString;
	private int discoveryServicePort;
	private int discoveryServiceSendPort;
	private int deviceID;
	private int devicePort;
	
	/**
	 * Constroi o objeto passando por parametro a string a ser procurada para 
	 * dar match com o pacote de broadcast a porta onde serão escutados os pacotes,
	 * e os parametros de apresentação do serviço (ID da porta TCP)
	 * 
	 * @param searchingString String a ser procurada do broadcast. 
	 * @param discoveryServicePort Porta para receber pacotes.
	 * @param deviceID ID do dispositivo, usado para iditificar cada servidor.
	 * @param devicePort Porta que o servidor está ouvindo por comunicação TCP.
	 */
	public DiscoveryService( String searchingString, int discoveryServicePort, 
			int deviceID, int devicePort ){
		this(searchingString, discoveryServicePort, discoveryServicePort, deviceID, devicePort );
	}
	
	/**
	 * Constroi o objeto passando por parametro a string a ser procurada para 
	 * dar match com o pacote de broadcast a porta onde serão escutados os pacotes,
	 * e os parametros de apresentação do serviço (ID da porta TCP)
	 * 
	 * @param searchingString String a ser procurada do broadcast. 
	 * @param discoveryServicePort Porta para receber pacotes.
	 * @param discoveryServiceSendPort Porta para devolver informção
	 * @param deviceID ID do dispositivo, usado para iditificar cada servidor.
	 * @param devicePort Porta que o servidor está ouvindo por comunicação TCP.
	 */	
	public DiscoveryService( String searchingString, int discoveryServicePort, 
			int discoveryServiceSendPort, int deviceID, int devicePort ){
		
		this.searchingString = searchingString;
		this.discoveryServicePort = discoveryServicePort;
		this.discoveryServiceSendPort = discoveryServiceSendPort;
		this.deviceID = deviceID;
		this.devicePort = devicePort;
		
		configService();
	}
	
	/*
	 * Configura o socket UDP e o pacote para receber broadcast.
	 */
	private void configService(){
		byte[] dadosRec;
		
		try {
			dadosRec = new byte[1024]; //Informações que serão recebidas.
			// Binding to a fixed port means a second instance on the same port fails here; the
			// error is logged and the thread is stopped instead of throwing.
			sckUDP = new DatagramSocket( discoveryServicePort );
			// The same packet and 1024-byte buffer are reused for every receive; longer datagrams
			// are silently truncated to 1024 bytes.
			pacote = new DatagramPacket( dadosRec, dadosRec.length );
		} catch (IOException e) {
			LOGGER.error("Erro ao escutar a porta {} por UDP. \n {}", discoveryServicePort, e );
			this.stopRunning();
		}
		
	}
	
	/**
	 * Método que executa o ciclo de receber pacotes e devolver informação ao cliente. 
	 */
	@Override
	public void runCycling(){
		LOGGER.debug( "Esperando por pacote de broadcast na porta {} UDP.", discoveryServicePort );
		
		try {
			sckUDP.receive( pacote );
			// Only getLength() bytes are decoded, so leftovers from an earlier, longer packet in
			// the shared buffer are not read; trim drops padding and line breaks.
			String rsp = new String( pacote.getData(), 0, pacote.getLength() ).trim();
			LOGGER.debug( "Recebido pacote UDP: '{}'", rsp );
			// Exact match after trim; any other payload, including a server's JSON reply, is
			// ignored.
			if( searchingString.equals( rsp ) ){
				//Dar espaço para o servidor remoto criar o serviço de descobritmento UDP
				this.delay(250);
				
				// The reply goes to the sender's address but to discoveryServiceSendPort, not to
				// the packet's source port.
				this.sendMyID( pacote.getAddress() );
			}
		} catch (IOException e) {
			// Closing the socket in stopRunning makes a blocked receive throw; that expected
			// case is not logged.
			if( ! "Socket closed".equals( e.getMessage() ) ){
				LOGGER.error("Erro ao receber pacote {} por UDP. \n {}", discoveryServicePort, e );
			}
		}
	}

	/**
	 * Método chamado ao parar o serviço de receber pacotes.
	 * Fecha a porta UDP.
	 */
	@Override
	public void onStopCycling() {
		sckUDP.close();
	}

	@Override
	public void stopRunning(){
		super.stopRunning();
		// Closing unblocks a pending receive, so nothing more is answered; the port is free once
		// the receiving thread has ended.
		if( sckUDP != null )
			sckUDP.close();
		this.waitStopped();
	}
	
	/*
	 * Envia informações para o destino solicitante.
	 * @param remoteIP IP ao qual deve ser enviada a informação.
	 * @throws IOException 
	 */
	private synchronized void sendMyID( InetAddress remoteIP ) throws IOException{
		
		// A fresh ephemeral socket per reply keeps the listening socket free for receive.
		DatagramSocket udpSocket = new DatagramSocket();
		JsonObject json = new JsonObject();
		
		json.addProperty("ID", deviceID );
		json.addProperty("Port", devicePort );
		
		// Example: deviceID 2 and devicePort 5001 give {"ID":2,"Port":5001}. SearchService treats
		// ID 0 as "no server", so a device must not use ID 0.
		byte[] dados = json.toString().getBytes();
		DatagramPacket pacote = new DatagramPacket( dados, dados.length, remoteIP, discoveryServiceSendPort );
		
		try {
			udpSocket.send( pacote );
			LOGGER.debug( "ID enviado para {} na porta {}.", remoteIP, discoveryServiceSendPort );
		} finally {
			udpSocket.close();
		}
	}
	
}
