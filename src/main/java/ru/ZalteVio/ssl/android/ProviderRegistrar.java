/*
 * Privileged action that maps the key manager, trust manager and SSL context service names to
 * their implementation class names on the given provider. When Platform.isIbm is set, it also maps
 * an SSLContext named by KeyExchangeParams.PROTOCOL_NAME to the same context class.
 */
package ru.ZalteVio.ssl.android;

import java.security.PrivilegedAction;

import ru.ZalteVio.JCP.tools.Platform;

class ProviderRegistrar implements PrivilegedAction
{
	final Provider provider;
	
	ProviderRegistrar(Provider p)
	{
		provider = p;
	}

	@Override
	public Object run()
	{
		
		   provider.put("KeyManagerFactory.GostX509", "ru.ZalteVio.ssl.android.KeyManagerFactoryImpl");
	       provider.put("TrustManagerFactory.GostX509", "ru.ZalteVio.ssl.android.TrustManagerFactoryImpl");
	       provider.put("SSLContext.GostTLS", "ru.ZalteVio.ssl.android.SSLContextImpl");
	     
	        if (Platform.isIbm) {
				provider.put("SSLContext." + KeyExchangeParams.PROTOCOL_NAME, "ru.ZalteVio.ssl.android.SSLContextImpl");
	        }
	        
	       
		return null;
	}

	
}
