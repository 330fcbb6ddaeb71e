/*
 * Supplies the about page template with the application info class and the bundled third-party
 * license text. The text is read from the class path on every call. Any failure is logged with the
 * resource name and replaced by a fixed message, so the page still renders without the licenses.
 */
package de.dalsano.dwz1.webgui.server.about;

import de.dalsano.dwz1.DwzAppInfo;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.resourceloader.ResourceLoaderTool;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Velocity support for the about page.
 */
public class AboutVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(AboutVelocitySupport.class);
	private static final String THIRD_PARTY_LICENSES_RESOURCE_NAME = "de/dalsano/dwz1/licenses/THIRD-PARTY-LICENSES.txt";

	public AboutVelocitySupport(AboutResource aboutResource, Personalisation p13n, String[] messagePackages, String requestId, Router router, String action) {
		// The page prefix is always "about", the action comes from the caller, and the final flag
		// is passed as false.
		super(p13n, messagePackages, requestId, "about", action, false);
	}

	/**
	 * Returns the class object itself, not an instance.
	 */
	public Class<DwzAppInfo> getAppInfo() {
		return DwzAppInfo.class;
	}

	public String getThirdPartyLicenses() {
		try {
			String s = ResourceLoaderTool.loadFromClassLoaderToString(THIRD_PARTY_LICENSES_RESOURCE_NAME);
			// Checked only when the JVM runs with assertions enabled.
			assert s != null;
			return s;
		} catch (Exception e) {
			log.warn("Failed to load " + THIRD_PARTY_LICENSES_RESOURCE_NAME, e);
			return "Failed to load third-party license information.";
		}
	}

}
