package com.valtevex.common.server.services.bilog;

/**
 * TODO Doc
 */
public class SonicMetricsBiLogger implements IBiLogger {

}
