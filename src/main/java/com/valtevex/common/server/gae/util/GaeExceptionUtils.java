/*
 * Keeps a request busy for just over a minute by spinning on the clock, writing the elapsed
 * seconds to the given writer as it goes. Each write is flushed at once, so the client sees the
 * progress before the loop ends.
 */
package com.valtevex.common.server.gae.util;

import com.valtevex.common.server.util.ExceptionUtils;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.IOException;
import java.io.Writer;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class GaeExceptionUtils extends ExceptionUtils {
    
    private static final Logger log = LoggerFactory.getLogger(GaeExceptionUtils.class);

    public static void generateGaeDeadlineExceededException(Writer w) throws IOException {
        
        log.warn("Generate a DeadlineExceeded exceeded error now");
        w.write("Generating DeadlineExceeded...<br/>");
        w.flush();
        long start = TimeProvider.getCurrentTimeInMillis();
        long now = start;
        long cycle_start = now;
        // Busy-waits without sleeping until 60 * 1000 + 100 = 60,100 ms have passed since start.
        while (start + 60 * 1000 + 100 > now) {
            // Prints once more than 1000 ms have passed since the last print; for example, at now
            // - start = 3005 it writes "3s ".
            if (now - cycle_start > 1000) {
                w.write((now - start) / 1000 + "s ");
                w.flush();
                cycle_start = now;
            }
            now = TimeProvider.getCurrentTimeInMillis();
        }
        w.write("Error there?<br/>");
        w.flush();
    }
}
