package com.tallatix.android.model;

/**
 * Enum class defining indexes of server environment configurations.
 */
public enum ServerEnvConfig {
	PRODUCTION(0),
	STAGING1(1),
	STAGING2(2),
	IP(3),
	STAGING3(4);

	private int ID;

	/**
	 * The ID is given explicitly, so getServerID() stays fixed even if the constants are
	 * reordered.
	 */
	ServerEnvConfig(int inID) {
	      ID = inID;
	}

	public int getServerID() {
	      return this.ID;
	}
}
