/*
 * Starts a SearchService that broadcasts the search string to port 5001 every 2 s, collects
 * replies on port 5002 and prints each server found or lost.
 */
package com.zenbetro.socket.discovery;

public class MainSearchService  implements SearchServiceListener{

	public static void main(String[] args) {
		new MainSearchService();
	}
	
	/*****************************************************************************************
	 * Teste SearchService
	 */
	private String searchingString = "minha_string";
	private int servicePort = 5001;
	/**
	 * Reply port to which the DiscoveryService responder sends; the receiving socket binds to it.
	 */
	private int servicePortRsp = 5002;
	
	public MainSearchService(){
		
		int searchInterval = 2000; //Repetir em 2s
		
		SearchService searchService = new SearchService( 
				searchingString, servicePort, servicePortRsp, searchInterval, this );
    	searchService.start();
    	
		
	}

	@Override
	public void onServerFound( ServerRemote serverRemote){
		// Called from the receive thread once per new source IP.
		System.out.println( "Novo server " + serverRemote.getID() + " - " + serverRemote.getIP() );
	}

	@Override
	public void onServerLost(ServerRemote serverRemote) {
		// Called from that server's own timer thread after 3000 ms without a reply.
		System.out.println( "Server saiu " + serverRemote.getID() + " - " + serverRemote.getIP() );
	}
	
}
