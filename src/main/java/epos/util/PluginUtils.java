package epos.util;

import java.net.MalformedURLException;
import java.net.URL;

import org.java.plugin.registry.Extension;

public class PluginUtils {

	/**
	 * The URL of ref, resolved against the location (the manifest) of the plugin that declares
	 * the extension. A ref that makes no URL throws IllegalArgumentException.
	 */
	public static URL resolveURL(Extension extension, String ref) {
		try {
			return new URL(extension.getDeclaringPluginDescriptor().getLocation(), ref);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Unable to resolve " + ref, e);
		}
	}
}
