/*
 * Holds the class and method name of one stack frame, set by its constructor.
 */
package ru.ZalteVio.JCP.tools.logger;

class CallerLocation {
	
	public String className = null;
	public String methodName = null;
	
	public CallerLocation(JcpLogger outer, final String className, final String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

}
