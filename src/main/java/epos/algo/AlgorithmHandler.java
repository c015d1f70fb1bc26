/*
 * Holds the registry of algorithm descriptions. It is provided as a Guice singleton and built with
 * an injected PluginController. Until initializeHandler or registerAlgorithm runs, the registry is
 * empty. initializeHandler walks the extensions of the EposCore plugin's Algorithm extension point
 * and registers one description per extension. Callers then look descriptions up by extension id
 * or by algorithm instance, or ask which algorithms accept a given object. Answering that
 * activates each declaring plugin and inspects the @Input methods that AlgorithmInput finds.
 */
package epos.algo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.java.plugin.Plugin;
import org.java.plugin.PluginController;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.extension.InstanceFactory;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

@Singleton
public class AlgorithmHandler {

	private static Logger log = Logger.getLogger(AlgorithmHandler.class);

	private static final String PLUGIN = "EposCore";
	private static final String EP = "Algorithm";

	/**
	 * Kept in insertion order, so every lookup returns the earliest registered match.
	 */
	private List<AlgorithmDescription> descriptions;

	private PluginController controller;

	@Inject
	public AlgorithmHandler(PluginController controller) {
		this.controller = controller;
		descriptions = new ArrayList<AlgorithmDescription>();
	}

	/**
	 * If EposCore cannot be obtained, nothing is registered and the method returns normally.
	 */
	public void initializeHandler() {
		Plugin plugin = null;
		try {
			plugin = controller.getPlugin(PLUGIN);
		} catch (PluginLifecycleException e) {

			log.error("Unable to get EposCore plugin - NO ALGORITHMS LOADED", e);
			return;
		}

		ExtensionPoint ep = plugin.getExtensionPoint(EP);
		for (Extension extension : ep.getAvailableExtensions()) {
			log.info("Register Algorithm: " + extension.getUniqueId());
			AlgorithmDescription description = new AlgorithmDescription(
					extension);

			registerAlgorithm(description);
		}
	}

	public void registerAlgorithm(AlgorithmDescription description) {
		// AlgorithmDescription does not override equals, so only the very same instance counts as
		// a duplicate. Two descriptions built from one extension are both kept.
		if (!descriptions.contains(description)) {
			descriptions.add(description);
		}
	}

	public List<AlgorithmDescription> getAvailableAlgorithms(Object input) {
		PluginController pluginController = InstanceFactory.getInstance().get(PluginController.class);

		ArrayList<AlgorithmDescription> list = new ArrayList<AlgorithmDescription>();

		for (AlgorithmDescription d : getAlgorithmDescriptions()) {
			
			if (d.getExtension() != null) {
				try {
					// Activation is repeated on every query. A failure is only logged, and the
					// class is still inspected.
					pluginController.activatePlugin(d.getExtension().getDeclaringPluginDescriptor());
				} catch (PluginLifecycleException e) {
					log.warn("Unable to activate plugin " + d.getExtension().getDeclaringPluginDescriptor().getId());
				}
			}
			
			Class<? extends Algorithm> aClass = d.getAlgorithmClass();

			// A description whose class failed to load contributes nothing here.
			// AlgorithmInput.create catches the failure of scanning a null class and returns an
			// empty list.
			for (AlgorithmInput algoInput : AlgorithmInput.create(aClass)) {

				// A null input matches nothing, so it yields an empty list. Each description is
				// added at most once, at its first matching input.
				if (algoInput != null && algoInput.getType() != null
						&& input != null) {
					// A match needs the input's exact runtime class. For example, an input whose
					// class is String accepts a String argument, but an input class of Collection
					// does not accept an ArrayList.
					if (algoInput.getType().equals(input.getClass())) {

						list.add(d);
						break;
					} else if (algoInput.getInputClass() == input.getClass()) {
						list.add(d);
						break;
					}
				}
			}
		}

		return list;
	}

	public List<AlgorithmDescription> getAlgorithmDescriptions() {
		// A read-only view, so descriptions registered later still show through it.
		return Collections.unmodifiableList(descriptions);
	}
	
	public AlgorithmDescription getAlgorithmDescription(String extensionID) {
		for (AlgorithmDescription d : getAlgorithmDescriptions()) {
			// Descriptions without an extension, which can only come from registerAlgorithm, are
			// never found by id.
			if (d.getExtension() != null && d.getExtension().getUniqueId().equals(extensionID)) {
				return d;
			}
		}

		return null;
	}
	
	public AlgorithmDescription getAlgorithmDescription(Algorithm algo) {
		for (AlgorithmDescription description : descriptions) {
			// Exact class match. The first registered description wins; one whose class failed to
			// load matches nothing.
			if (algo.getClass().equals(description.getAlgorithmClass())) {
				return description;
			}
		}
		
		return null;
	}

}
