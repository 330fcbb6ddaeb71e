package org.zallalix.persistence;

/**
 * The persistence layer an app runs on. An app puts it into the servlet context under
 * "org.zallalix.persistence".
 */
public interface ZallalixPersistence {

}
