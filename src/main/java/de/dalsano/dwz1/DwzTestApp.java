/*
 * Boots the module manager with progress reported to the info log, then returns from main.
 */
package de.dalsano.dwz1;

import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.IoProgressReporter;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Minimal app that boots the module manager
 *
 */
public class DwzTestApp {

    private static final Logger log = LoggerFactory.getLogger(DwzTestApp.class);

    public static void main(String args[]) {

        IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
        ModuleManager.get().boot(iop);

    }

}
