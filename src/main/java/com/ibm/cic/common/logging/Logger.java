/*
 * Wraps java.util.logging's global logger in one shared instance, so debug messages appear only
 * where that logger admits FINE.
 */
package com.ibm.cic.common.logging;

/**
 * The logger that the z/OS utilities write to. It logs through java.util.logging's global logger:
 * debug at FINE, error at SEVERE.
 */
public class Logger {

	private static final Logger globalLogger = new Logger(java.util.logging.Logger.getGlobal());

	private final java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	public static Logger getGlobalLogger() {
		return globalLogger;
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

}
