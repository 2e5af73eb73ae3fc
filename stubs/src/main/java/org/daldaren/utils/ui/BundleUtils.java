// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.utils.ui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/** Icons of plug-ins; outside OSGi (bundle null) they are loaded from the classpath. */
public final class BundleUtils {
    public static ImageDescriptor getImageDescriptorFromPlugin(String pluginId, String path) {
        return fromClasspath(path);
    }

    public static ImageDescriptor getImageDescriptorFromBundle(Bundle bundle, String path) {
        URL url = bundle != null ? bundle.getEntry(path) : null;
        return url != null ? ImageDescriptor.createFromURL(url) : fromClasspath(path);
    }

    private static ImageDescriptor fromClasspath(String path) {
        URL url = BundleUtils.class.getClassLoader().getResource(path);
        return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
    }

    private BundleUtils() {
    }
}
