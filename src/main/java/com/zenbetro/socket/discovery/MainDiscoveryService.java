/*
 * Runs a DiscoveryService that waits on UDP port 5001 for the search string and replies with
 * device ID 2 to port 5002.
 */
package com.zenbetro.socket.discovery;

public class MainDiscoveryService {

	public static void main(String[] args) {
		new MainDiscoveryService();
		
	}
	
	private String searchingString = "minha_string";
	private int discoveryServicePort = 5001;
    private int discoveryServiceSendPort = 5002;
	
	public MainDiscoveryService(){
		
		DiscoveryService discoveryService = new DiscoveryService( 
				searchingString, discoveryServicePort, discoveryServiceSendPort, 2, discoveryServicePort );
    	discoveryService.start();
    	while( true );
    	
	}

}
