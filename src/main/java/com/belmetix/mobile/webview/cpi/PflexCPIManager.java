/*
 * Maps each deployment environment to a stats server base URL. setEnvironment copies the matching
 * static URL into the instance, and getCPIStatsUrl returns it. Until setEnvironment is called,
 * getCPIStatsUrl returns the production URL.
 */
package com.belmetix.mobile.webview.cpi;

public class PflexCPIManager {
	
	/**
	 * These URLs are public and not final, so changing one affects every manager that selects that
	 * environment afterwards.
	 */
	public static String DevelopmentCPIStatsUrlString = "http://10.0.2.2:4567/stats";
	public static String BuildtestCPIStatsUrlString = "http://10.0.2.2:4567/stats";
	public static String StagingCPIStatsUrlString = "http://stats.stage.adnetwork.example";
	public static String PreproductionCPIStatsUrlString = "http://stats.preprod.adnetwork.example";
	public static String ProductionCPIStatsUrlString = "http://stats.adnetwork.example";
	
	private String statsUrlString = ProductionCPIStatsUrlString;
	
	public enum PflxEnvironment {
		DevelopmentEnvironment,
        BuildtestEnvironment,

        StagingEnvironment,
        PreproductionEnvironment,
        ProductionEnvironment	
	}
	
	public String getCPIStatsUrl() {
		return statsUrlString;
	}
	
	public void setEnvironment(PflxEnvironment env) {
		// Every current constant has its own case; a constant added without a case would leave the
		// previous URL in place.
		switch (env) {
		case DevelopmentEnvironment:
			setCPIStatsUrl(DevelopmentCPIStatsUrlString);
			break;
		case BuildtestEnvironment:
			setCPIStatsUrl(BuildtestCPIStatsUrlString);
			break;
		case StagingEnvironment:
			setCPIStatsUrl(StagingCPIStatsUrlString);
			break;
		case PreproductionEnvironment:
			setCPIStatsUrl(PreproductionCPIStatsUrlString);
			break;
		case ProductionEnvironment:
			setCPIStatsUrl(ProductionCPIStatsUrlString);
			break;
		default:
			break;
		}
	}
	
	protected void setCPIStatsUrl(String statsUrlString) {
		this.statsUrlString = statsUrlString;
	}
}
