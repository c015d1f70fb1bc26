/*
 * Labels each algorithm input or output as either a single object or a collection.
 */
package epos.algo;

public class AlgorithmData {

	public static enum Type {
		SingleObject, Collection;
	}

}
