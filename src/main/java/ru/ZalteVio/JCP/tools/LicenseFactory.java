package ru.ZalteVio.JCP.tools;

import java.lang.reflect.Constructor;

/**
 * Класс создания вендорских лицензий. <br>
 * Кодировка файла UTF-8.
 * 
 * 
 */
public class LicenseFactory {

	/**
	 * Выполнить создание вендорской лицензии.
	 * 
	 * @param clazz - класс вендорской лицензии.
	 * @return License Возвращает объект данных лицензии.
	 * @throws Exception исключение, произошедшее при создании лицензии.
	 */
	protected static License createLicense(final Class clazz) 
	   throws Exception {
		// Null argument types and values select the public no-argument constructor.
		return createLicenseWith(clazz, null,null
	        );
	}
	
	/**
	 * Выполнить создание вендорской лицензии.
	 * 
	 * @param clazz - класс вендорской лицензии.
	 * @param licenseType - тип ключа в файле лицензий.
	 * @param clientCounter - счетчик ключей указанного типа.
	 * @param serialNumber - серийный номер.
	 * @return License Возвращает объект данных лицензии.
	 * @throws Exception исключение, произошедшее при создании лицензии.
	 */
	protected static License createLicense(final Class clazz, 
			final String licenseType, final String clientCounter,
			final String serialNumber) 
	   throws Exception
	{
		// The three String arguments must match a public (String, String, String) constructor in
		// this order.
		return createLicenseWith(clazz, 
				new Class[]{ String.class, String.class,
				String.class },
	            new Object[]{ licenseType, clientCounter,
	    	                 serialNumber }
	        );
	}

	  private static License createLicenseWith(final Class clazz, final Class[] argTypes, final Object[] argValues)
			    throws Exception
			  { 
				try {
					// getConstructor finds public constructors only, so setAccessible matters only
					// for a non-public class.
					Constructor cns = clazz.getConstructor(argTypes);
					cns.setAccessible(true);
					return (License) cns.newInstance(argValues);
				} 
			    catch (Exception e)
			    {
			      JCPLogger.subThrown(e);
			      // Logged and rethrown unchanged; an exception from the constructor arrives
			      // wrapped in InvocationTargetException.
			      throw e;
			    }

			  }
}
