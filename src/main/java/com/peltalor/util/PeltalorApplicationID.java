/*
 * Fixed set of application identifiers, each holding the storage name and storage path given in
 * its constant; most pair two identical values, while FIXGW and JAPI_ADAPTER use log as their
 * storage path.
 */
package com.peltalor.util;

public enum PeltalorApplicationID {
	PTA("pta", "pta"), PROMARK("promark", "promark"), IQTRADER("iqtrader", "iqtrader"), JTRADER("jtrader", "jtrader"), RISKMONITOR("riskmonitor", "riskmonitor"), 
	DINGO("dingo", "dingo"), JAPI_SERVER("japiServer", "japiServer"), SERVER_DEMO("serverDemo", "serverDemo"), PATS_API("patsapi", "patsapi"), 
	FIXGW("fixGateWay", "log"), JAPI_ADAPTER("japiAdapter", "log"), OTHER("pats", "pats");
	
	private String storageName;
	private String storagePath;
	
	private PeltalorApplicationID(String storageName, String storagePath){
		this.storageName = storageName;
		this.storagePath = storagePath;
	}

	public String getStorageName() {
		return storageName;
	}

	public String getStoragePath() {
		return storagePath;
	}
}
