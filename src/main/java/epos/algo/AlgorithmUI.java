/*
 * Contract for an algorithm's Swing configuration panel and its data callbacks.
 */
package epos.algo;

import java.util.List;

import javax.swing.JComponent;

public interface AlgorithmUI {

	public JComponent getConfigurationComponent();
	
	public void applyData(List<?> data);
	
	public void resultsFetched();

}
