/*
 * Collects what a client reports about itself: the server URL passed in, device and platform IDs
 * and OS text from ErrorReporter, a fixed client name, and protocol number 329.
 */
package com.solsatra.android.GAND.GloftGLLO;

public final class ClientInfo {
	//constructor
	public ClientInfo(String pServerURL){
		this.serverUrl = pServerURL;
		this.deviceId = ErrorReporter.getDeviceId();
		this.platformId = ErrorReporter.getPlatformId();
		
		this.clientName = "Java-GLOTv3";
		
		String osData = ErrorReporter.getOsInfo();
		// Drops the first seven characters of the OS text, so getOsInfo must return at least seven
		// characters or substring throws.
		this.osVersion = osData.substring(7);
		
		this.protocolVersion = Integer.valueOf("329");
	}
	
	//Attributes
	String serverUrl;
	String deviceId;
	int platformId;
	String clientName;
	String osVersion;
	int protocolVersion;
}
