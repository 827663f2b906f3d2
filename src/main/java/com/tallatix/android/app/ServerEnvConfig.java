/*
 * Lists the server environments the client can point at, each with a numeric server ID and its own
 * terms-of-service, help/support and privacy-policy pages. Each constant overrides all three
 * abstract getters in its own body, so a new constant that leaves one out will not compile.
 * PRODUCTION returns the top-level pages, while STAGING1, STAGING2 and IP all return the same
 * staging-path pages.
 */
package com.tallatix.android.app;

public enum ServerEnvConfig
{
	PRODUCTION(0)
	{
		@Override
		public String getTermsOfServiceURL()
		{
			return "http://www.vendor-site.example/client_text/terms_of_service_2.html";
		}
		
		@Override
		public String getHelpSupportURL()
		{
			return "http://www.vendor-site.example/client_text/support.html";
		}

		@Override
		public String getPrivacyPolicyURL()
		{
			return "http://www.vendor-site.example/client_text/privacy_policy_2.html";
		}
	},

	STAGING1(1)
	{
		@Override
		public String getTermsOfServiceURL()
		{
			return "http://www.vendor-site.example/client_text/stg/terms_of_service_2.html";
		}
		
		@Override
		public String getHelpSupportURL()
		{
			return "http://www.vendor-site.example/client_text/stg/support.html";
		}

		@Override
		public String getPrivacyPolicyURL()
		{
			return "http://www.vendor-site.example/client_text/stg/privacy_policy_2.html";
		}
	},

	STAGING2(2)
	{
		@Override
		public String getTermsOfServiceURL()
		{
			return "http://www.vendor-site.example/client_text/stg/terms_of_service_2.html";
		}
		
		@Override
		public String getHelpSupportURL()
		{
			return "http://www.vendor-site.example/client_text/stg/support.html";
		}

		@Override
		public String getPrivacyPolicyURL()
		{
			return "http://www.vendor-site.example/client_text/stg/privacy_policy_2.html";
		}
	},
	
	IP(3)
	{
		@Override
		public String getTermsOfServiceURL()
		{
			return "http://www.vendor-site.example/client_text/stg/terms_of_service_2.html";
		}
		
		@Override
		public String getHelpSupportURL()
		{
			return "http://www.vendor-site.example/client_text/stg/support.html";
		}

		@Override
		public String getPrivacyPolicyURL()
		{
			return "http://www.vendor-site.example/client_text/stg/privacy_policy_2.html";
		}
	};

    /**
     * Set once by the constructor from the number in each constant's parentheses. Here it matches
     * the declaration order (0 to 3), but it is stored apart from ordinal(), so reordering the
     * constants would not change it.
     */
    private int ID;
    
    ServerEnvConfig(int ID)
    {
        this.ID = ID;
    }
    
    /**
     * Returns the explicit ID rather than ordinal(), so STAGING2 yields 2.
     */
    public int getServerID()
    {
    	return ID;
    }

    // Each environment supplies its own URLs.
    public abstract String getTermsOfServiceURL();
    public abstract String getHelpSupportURL();
    public abstract String getPrivacyPolicyURL();

}
