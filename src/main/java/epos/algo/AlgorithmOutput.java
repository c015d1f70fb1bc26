/*
 * Collects an algorithm's results by reflection. create invokes every public @Output method on the
 * given object and wraps each non-null return value. Arrays and collections become Collection
 * outputs with their elements copied into the entity list. Other values become SingleObject
 * outputs holding one entity. Each method runs when create is called, so the outputs reflect the
 * object's state at that moment.
 */
package epos.algo;

import epos.algo.AlgorithmData.Type;
import epos.algo.annotations.Output;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class AlgorithmOutput<T> {
	/**
	 * Created lazily by getEntities, so it is never null to callers.
	 */
	private List<T> entities;

	private AlgorithmData.Type type;
	
	private String name;
	
	private String description;

	private AlgorithmOutput(Type type) {
		this.setType(type);
	}

	public List<T> getEntities() {
		if (entities == null) {
			entities = new ArrayList<T>();
		}

		return entities;
	}

	public T getEntity() {
		if (getType() != Type.SingleObject) {
			throw new RuntimeException(
					"This result does not contain single results");
		}

		// Throws for Collection outputs. A single output from create always holds exactly one
		// entity, because null results are dropped.
		return getEntities().get(0);
	}

	public AlgorithmData.Type getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setType(AlgorithmData.Type type) {
		this.type = type;
	}

	public static List<AlgorithmOutput> create(Object algorithm) {

		List<AlgorithmOutput> r = new ArrayList<AlgorithmOutput>();

		Method[] methods = algorithm.getClass().getMethods();

		for (Method m : methods) {
			if (m.isAnnotationPresent(Output.class)) {

				Output anno = m.getAnnotation(Output.class);

				AlgorithmOutput algoResult;

				Class<?> returnType = m.getReturnType();

				if (returnType.isArray()
						|| Collection.class.isAssignableFrom(returnType)) {
					algoResult = new AlgorithmOutput(Type.Collection);
				} else {
					algoResult = new AlgorithmOutput(Type.SingleObject);
				}
				
				// value takes precedence unless it is empty, in which case name is used.
				if (anno.value().equals("")) {
					algoResult.setName(anno.name());
				} else {
					algoResult.setName(anno.value());
				}
				
				algoResult.setDescription(anno.description());

				try {
					// Annotated methods must take no arguments. Any invocation failure is logged,
					// that output is skipped, and the remaining methods are still read.
					Object result = m.invoke(algorithm);

					// A null result produces no output entry at all.
					if (result != null) {
						if (algoResult.getType() == Type.SingleObject) {
							algoResult.getEntities().add(result);
						} else if (result.getClass().isArray()) {
							Object[] array = (Object[]) result;

							for (Object o : array) {
								algoResult.getEntities().add(o);
							}

						} else if (Collection.class.isAssignableFrom(result
								.getClass())) {
							Collection<?> c = (Collection<?>) result;
							
							for (Object o : c) {
								algoResult.getEntities().add(o);
							}

						} else {
							// The output is still added below, with an empty entity list.
							Logger.getLogger(AlgorithmOutput.class).error("Unable to handle result type" + result.getClass() + " type assigned: " + algoResult.getType());
						}

						r.add(algoResult);
					}
				} catch (Exception e) {
					Logger.getLogger(AlgorithmOutput.class).error(
							"Error while getting output for " + algorithm, e);
				}
			}
		}

		return r;
	}

}
