package com.valtevex.common.server.services.bilog;

/**
 * TODO doc
 *
 * Business logging diff to tech logging:
 * <ul>
 * <li>is less volatile over time because it depends on human activity</li>
 * <li>records events/incidents and not metrics over long time</li>
 * <li>should be structured</li>
 * </ul>
 *
 * TODO design A: new event --> log to persistent long term store + live
 * analytics. TODO design B: new event --> optional client-side interaction
 * logging --> long term store + live analytics
 */
public interface IBiLogger {

}
