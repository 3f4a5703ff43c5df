package com.zenbetro.socket.discovery;

import com.zenbetro.cmd.models.CyclingThread;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe que procura por seridores IPv4 na rede local.
 * Quando um servidor é encontrado, acusa ouvintes. 
 * 
 * * ATENÇÃO * Somente redes do tipo 255.255.255.0 são suportadas!
 */
public class SearchService extends CyclingThread implements ServerRemoteTimeoutListener {
	
	private final static Logger LOGGER = LoggerFactory.getLogger( SearchService.class );
	
	private SearchServiceListener searchServiceListener;
	
	// Timer threads of the servers remove themselves while the receive thread looks up and adds.
	private List<ServerRemote> serverRemoteList = new CopyOnWriteArrayList<ServerRemote>();
	
	private DatagramSocket sckUDP;
	private DatagramPacket pacote;
	private SearchPkgSender searchServiceSender;
	
	private String searchString;
	
	private int serverAliveTimeout = 3000;
	
	/**
	 * Classe responsavel pela busca automática de servidores na rede local.
	 * 
	 * @param searchString String utilizada para identificar os servidores.
	 * @param searchPort Porta UDP utilizada para as buscas na rede.
	 * @param searchInterval Tempo em milesegundos entre as buscas feitas na rede. 
	 * @param searchServiceListener Interface para receber informaçào dos servidores encontrados.
	 */
	public SearchService(String searchString, int searchPort, int searchInterval, SearchServiceListener searchServiceListener ){
		this( searchString, searchPort, searchInterval, searchServiceListener, null );
	}
	
	/**
	 * Classe responsavel pela busca automática de servidores na rede local.
	 * 
	 * @param searchString String utilizada para identificar os servidores.
	 * @param searchPort Porta UDP utilizada para as buscas na rede.
	 * @param searchInterval Tempo em milesegundos entre as buscas feitas na rede. 
	 * @param searchServiceListener Interface para receber informaçào dos servidores encontrados.
	 */
	public SearchService(String searchString, int searchPort, int searchPortRsp, int searchInterval, SearchServiceListener searchServiceListener ){
		// Ports differ here: requests go to searchPort while replies are heard on searchPortRsp.
		this( searchString, searchPort, searchPortRsp, searchInterval, searchServiceListener, null );
	}
	
	/**
	 * Classe responsavel pela busca automática de servidores na rede local.
	 * 
	 * @param searchString String utilizada para identificar os servidores.
	 * @param searchPort Porta UDP utilizada para as buscas na rede.
	 * @param searchInterval Tempo em milesegundos entre as buscas feitas na rede. 
	 * @param searchServiceListener Interface para receber informaçào dos servidores encontrados.
	 * @param myIP IP local usado para montar o endereço de broadcast. 
	 */
	public SearchService(String searchString, int searchPort, int searchInterval, SearchServiceListener searchServiceListener, String myIP ){
		// With one port, the socket bound to searchPort also receives our own broadcast, which
		// runCycling discards.
		this( searchString, searchPort, searchPort, searchInterval, searchServiceListener, myIP );
	}
	
	/**
	 * Classe responsavel pela busca automática de servidores na rede local.
	 * 
	 * @param searchString String utilizada para identificar os servidores.
	 * @param searchPort Porta UDP utilizada para as buscas na rede.
	 * @param searchInterval Tempo em milesegundos entre as buscas feitas na rede. 
	 * @param searchServiceListener Interface para receber informaçào dos servidores encontrados.
	 * @param myIP IP local usado para montar o endereço de broadcast. 
	 */
	public SearchService(String searchString, int searchPort, int searchPortRsp, int searchInterval, SearchServiceListener searchServiceListener, String myIP ){
		
		this.searchServiceListener = searchServiceListener;
		this.searchString = searchString;
		
		// 500 ms is the receive loop's pacing, independent of searchInterval used by the sender.
		this.setRunInterval( 500 );
		// Bound before the sender exists, so the reply port is open before the first broadcast
		// goes out.
		this.configUDPSocket( searchPortRsp );
		
		if( myIP == null ){
			searchServiceSender = new SearchPkgSender( searchString, searchPort, searchInterval );
		}else{
			searchServiceSender = new SearchPkgSender( searchString, searchPort, searchInterval, myIP );
		}
		
	}
	
	@Override
	public synchronized void start(){
		// The sender is started first so broadcasting begins even though receive blocks in this
		// thread.
		searchServiceSender.start();
		
		super.start();
	}
	
	@Override
	protected void runCycling() {
		
		// Null when binding failed in configUDPSocket; the cycle then does nothing.
		if( sckUDP == null ){
			return;
		}
		
		try {
			sckUDP.receive( pacote );
			String rsp = new String( pacote.getData(), 0, pacote.getLength() ).trim();
			
			// Our own broadcast echoed back on a shared port is skipped.
			if( rsp.equals( searchString ) ){
				return;
			}
			
			LOGGER.debug( "Recebido pacote UDP com msg: {}", rsp );

			// 0 means invalid or missing JSON, so a server announcing ID 0 is never registered.
			int rdID = getRspJsonId( rsp );
			
			if( rdID != 0 ){
				
					String serverIP = pacote.getAddress().toString().replace("/", "");
					// Servers are keyed by IP, not by ID; a new ID from a known IP only refreshes
					// the existing entry.
					ServerRemote serverRemote = serverRemoteListGetByIP( serverIP );
					
					if( serverRemote == null ){
						// ServerRemote starts its own timer thread in its constructor.
						serverRemote = new ServerRemote( rdID, serverIP, serverAliveTimeout, this );
						serverRemoteList.add( serverRemote );
						searchServiceListener.onServerFound( serverRemote );
					}else{
						// A reply from a known server restarts its timeout countdown.
						serverRemote.resetTimeout();
					}
			}
			
		} catch (IOException e) {
			// This matches the message from closing the socket in stopRunning, as in
			// DiscoveryService.
			if( ! "Socket closed".equals( e.getMessage() ) )
				LOGGER.error("Erro ao receber pacote de broadcast. \n {}", e);
		}
	}
	
	private ServerRemote serverRemoteListGetByIP( String ip ){
		
		for( ServerRemote serverRemote: serverRemoteList ){
			if( serverRemote.getIP().equals( ip ) ) 
				return serverRemote;
		}
		
		return null;
	}
	
	@Override
	protected void onStopCycling() {
		if( sckUDP != null )
			sckUDP.close();
	}

	@Override
	public void stopRunning(){
		searchServiceSender.stopRunning();
		// Closing unblocks a pending receive so the thread can end.
		if( sckUDP != null )
			sckUDP.close();
		super.stopRunning();
	}
	
	@Override
	public void onServerRemoteTimeout(ServerRemote serverRemote) {
	//Servidr remoto expirou (não deu sinal de vida)
		serverRemoteList.remove( serverRemote );
		searchServiceListener.onServerLost(serverRemote);
	}
	
	public String getSearchString(){
		return searchServiceSender.getSearchString();
	}
	
	public int getSearchPort(){
		return searchServiceSender.getSearchPort();
	}
	
	/**
	 * Only affects ServerRemote objects created after the call.
	 */
	public void setServerAliveTimeout( int serverAliveTimeout ){
		this.serverAliveTimeout = serverAliveTimeout;
	}
	
	/**********************************************************
	 * Private Methods
	 */
	private void configUDPSocket( int searchPortRsp ){
		byte[] dadosRec;
		
		try {
			dadosRec = new byte[1024]; //Informações que serão recebidas.
			sckUDP = new DatagramSocket( searchPortRsp );
			pacote = new DatagramPacket( dadosRec, dadosRec.length );
			
		} catch (SocketException e) {
			LOGGER.error( e.getMessage() );
		}
		
	}
	
	private int getRspJsonId( String rsp ){
		int id = 0;
		
		try{
			
			JsonElement parse = new JsonParser().parse( rsp );
			JsonObject json = parse.getAsJsonObject();
			// A missing "ID" field or a non-numeric value throws, and is treated as invalid.
			id = json.get( "ID" ).getAsInt();
			
			LOGGER.info( "Pacote de broadcast com json válido e ID: {}", id );
			
		}catch( Exception e ){
			LOGGER.warn( "Pacote de broadcast não é json válido. \n {}", rsp );
		}
		
		return id;
	}
	
}
