package ru.ZalteVio.JCP.tools;

import java.net.URL;
import java.security.AccessController;

/**
 * Тест целостности jar-файла, содержащего заданный класс.
 * 
 *
 */
public class TestVerifyClassJar extends SelfTested implements SelfTestable {
    
    URL url;
    /**
	 * Конструктор класса.
	 * 
	 * @param url адрес jar-файла для проверки.
	 */
    public TestVerifyClassJar(URL url) {
        super();
        this.url = url;
    }

     /**
	 * Период проверки класса.
	 * 
	 * @return значение периода выполнения проверки в милисекундах.
	 */
    @Override
    public long getPeriod() {
        // Runs once a day: 24*60*60*1000 = 86400000 ms.
        return 24*60*60*1000;
    }
    /**
	 * Выполнить проверку класса.
	 * 
	 */
    @Override
    public void run() {
		try {
            JCPLogger.subTrace(url.toString(), " is being checked...");
            AccessController.doPrivileged(new JarVerifyAction(this));
            JCPLogger.subTrace(url.toString(), " has been successfully checked.");
		} catch(Exception e) {
			// Every failure is wrapped as SelfTesterException, which the scheduler retries once
			// and then treats as fatal.
			throw new SelfTesterException(e);
		}
    }
    
    @Override
    public String toString() {
        return TestVerifyClassJar.class.getName()+url.toString();
    }
}
