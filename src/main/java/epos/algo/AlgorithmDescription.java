/*
 * Builds a description of one algorithm from a plugin extension. The constructor reads the
 * extension's attributes and parameters: name, implementation class, icon, short description or a
 * reference to it, group, bibtex entries and links. To load the class, it first activates the
 * declaring plugin through the PluginController held by InstanceFactory, then loads the class
 * through the class loader that spans all plugins. Links are resolved to a URL only when asked
 * for. Local links, and the getResource lookups behind them, depend on the stored extension as the
 * base for relative paths.
 */
package epos.algo;

import epos.util.FileUtils;
import epos.util.PluginUtils;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.java.plugin.PluginController;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.extension.AllPluginsClassLoader;
import org.java.plugin.extension.InstanceFactory;
import org.java.plugin.registry.Extension;

/**
 * Bean describing an Algorithm.
 */
public class AlgorithmDescription {

	private static Logger log = Logger.getLogger(AlgorithmDescription.class);

	/**
	 * Kept so that getResource can resolve paths relative to the declaring plugin, and so that
	 * AlgorithmHandler can match by the extension's unique id.
	 */
	private Extension extension;

	/**
	 * Stays null when the class cannot be loaded. AlgorithmHandler then derives no inputs from it
	 * and matches no algorithm instance against it.
	 */
	private Class<? extends Algorithm> algorithmClass;

	private String name;

	private Image icon;

	private String shortDescription;

	/**
	 * reference to a resource providing the descripton.
	 */
	private String descriptonRef;

	public static enum LinkType {
		Local, Web, Publication;
	}

	private List<Link> links;

	private List<String> bibtexEntries;

	private String group;

	public AlgorithmDescription(Extension ext) {
		initFromExtension(ext);
	}

	protected void initFromExtension(Extension e) {
		this.extension = e;

		setName(e.get("name"));

		try {
			PluginController pc = InstanceFactory.getInstance().get(
					PluginController.class);
			try {
				// An activation failure is only logged. The class load below is still attempted.
				pc.activatePlugin(e.getDeclaringPluginDescriptor());
			} catch (PluginLifecycleException e1) {
				log.error(
						"Unable to activate plugin "
								+ e.getDeclaringPluginDescriptor(), e1);

			}

			// A ClassNotFoundException skips only setAlgorithmClass. The icon, descriptions,
			// group, bibtex entries and links below are still read.
			Class<?> cc = AllPluginsClassLoader.getInstance().loadClass(
					e.get("class"));
			setAlgorithmClass((Class<? extends Algorithm>) cc);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		setIcon((Image) e.get("icon", Image.class));
		setShortDescription(e.get("shortDescription"));
		setDescriptonRef(e.get("description-ref"));

		// Fresh lists are created here, so each bibtex or link parameter below appends one entry.
		// For example, three bibtex parameters give three entries.
		setBibtexEntries(new ArrayList<String>());

		setGroup(e.get("group"));

		for (Extension.Parameter bibtex : e.getParameters("bibtex")) {
			getBibtexEntries().add(bibtex.rawValue());
		}

		setLinks(new ArrayList<Link>());

		for (Extension.Parameter www : e.getParameters("link")) {
			// The name and url sub-parameters are read unconditionally. Only type is checked for
			// null, and resolveType turns a missing type into Local.
			Link l = new Link(www.getSubParameter("name").rawValue(), www
					.getSubParameter("url").rawValue(),
					www.getSubParameter("type") != null ? www
							.getSubParameter("type").rawValue() : null);
			getLinks().add(l);
		}
	}

	/**
	 * Declared as an inner, non-static class, so getURL can reach the enclosing description's
	 * getResource.
	 */
	public class Link {
		private final LinkType type;

		private final String name;

		private final String link;

		public Link(String name, String link) {
			// Links built from only a name and a link default to Local.
			this(name, link, LinkType.Local);
		}

		public Link(String name, String link, String type) {
			this(name, link, AlgorithmDescription.resolveType(type));
		}

		public Link(String name, String link, LinkType type) {
			this.link = link;
			this.type = type;
			this.name = name;
		}

		public LinkType getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getLink() {
			return link;
		}

		/**
		 * A Local link is copied to a temp file keeping its extension, e.g. "doc/help.pdf" becomes
		 * "epos-document-123.pdf" and "doc/LICENSE" becomes "epos-document-123", and that file's
		 * URL is returned. null on any copy failure.
		 * Other types return the link unchanged.
		 */
		public String getURL() {
			if (getType() == LinkType.Local) {
				String ref = getLink();
				String suffix = ref.lastIndexOf(".") >= 0 ? ref.substring(ref.lastIndexOf(".")) : "";
				try {
					File file = File.createTempFile("epos-document-", suffix);

					// getResource resolves the reference against the extension's plugin. The copy
					// is removed when the JVM exits, so repeated calls create new temp files.
					FileUtils.write2File(AlgorithmDescription.this.getResource(ref), file);
					file.deleteOnExit();
					return file.toURI().toURL().toString();
				} catch (Exception e) {
					return null;
				}
			}

			return getLink();
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public Image getIcon() {

		return icon;
	}

	public Extension getExtension() {
		return extension;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getShortDescription() {
		// An empty short description counts as absent, so the referenced resource is tried
		// instead.
		if (shortDescription != null && shortDescription.length() > 0) {
			return shortDescription;
		}

		if (getDescriptonRef() != null) {
			// The reader, and with it the resource's stream, is closed on success and on error.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					AllPluginsClassLoader.getInstance().getResource(getDescriptonRef()).openStream()))) {
				String line = null;
				StringBuffer buffer = new StringBuffer();

				// Lines are joined without separators. A resource holding "first" and "second" on
				// two lines yields "firstsecond".
				while ((line = reader.readLine()) != null) {

					buffer.append(line);

				}

				return buffer.toString();
			} catch (Exception e) {
				// Any failure, including a reference that resolves to no resource, is logged and
				// falls through to return null.
				log.error("Unable to load short descriptin reference for algorithm [ "
						+ getName() + " ] :" + e.getMessage(), e);
			}
		}

		return null;
	}

	public String getDescriptonRef() {
		return descriptonRef;
	}

	public void setDescriptonRef(String descriptonRef) {
		this.descriptonRef = descriptonRef;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setBibtexEntries(List<String> bibtexEntries) {
		this.bibtexEntries = bibtexEntries;
	}

	public List<String> getBibtexEntries() {
		return bibtexEntries;
	}

	public void setAlgorithmClass(Class<? extends Algorithm> algorithmClass) {
		this.algorithmClass = algorithmClass;
	}

	public Class<? extends Algorithm> getAlgorithmClass() {

		return algorithmClass;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Matching ignores case. For example, "WEB" gives Web and "Publication" gives Publication,
	 * while null, empty or unknown values such as "pdf" all give Local.
	 */
	private static LinkType resolveType(String type) {
		if (type == null || type.length() == 0) {
			return LinkType.Local;
		}

		if (type.equalsIgnoreCase("web")) {
			return LinkType.Web;
		}

		if (type.equalsIgnoreCase("publication")) {
			return LinkType.Publication;
		}

		return LinkType.Local;
	}

	public URL getResource(String ref) {
		// Delegates to PluginUtils with this description's extension as the base for the
		// reference.
		return PluginUtils.resolveURL(extension, ref);
	}

	@Override
	public String toString() {
		return name;
	}
}
