/*
 * Holds the app's version constant and reads build number and date from the dwz-build.properties
 * classpath resource to build a version string.
 */
package de.dalsano.dwz1;

import de.dalsano.texthtml.text.Unicodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class DwzAppInfo {

    public static final String VERSION_NUMBER = "1.6.3";

    public static final String BuildNumber = "BUILD_NUMBER";
    public static final String BuildDate = "BUILD_DATE";
    public static final String BuildTimestamp = "BUILD_TIMESTAMP";

    /**
     * @return a string with version and build information
     */
    public static String getVersionString() {
        try {
            Properties props = getBuildProperties();
            String nr = props.getProperty(BuildNumber);
            String date = props.getProperty(BuildDate);
            // A build date D and number N give "Version 1.6.3 (Build D-N)". A missing key shows as
            // "null".
            return "Version " + VERSION_NUMBER+" (Build "+date+"-"+nr+")";
        } catch(IOException e) {
            // Read failures are rethrown unchecked so callers need no IOException handling.
            throw new RuntimeException("Error", e);
        }
    }

    public static Properties getBuildProperties() throws IOException {
        // Uses the context class loader, so the resource is found on the calling thread's
        // classpath.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Properties props = new Properties();
        // Both reader and stream are closed by try-with-resources. If the resource is absent, the
        // reader constructor receives null and throws a NullPointerException.
        try (InputStream in = cl.getResourceAsStream("dwz-build.properties");
                InputStreamReader isr = new InputStreamReader(in, Unicodes.UTF8)) {
            props.load(isr);
        }
        return props;
    }

}
