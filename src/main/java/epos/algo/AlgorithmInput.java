/*
 * Describes one input slot of an algorithm, derived by reflection from a public one-argument
 * method marked @Input, and pushes data into that slot. create scans the class's public methods
 * and builds one entry per annotated method. Each entry is classed as SingleObject or Collection
 * from the parameter type, with its element class and size bounds fixed. A caller then calls
 * setData and then set(instance). set adapts arrays, collections and single values to the
 * parameter's shape and invokes the method reflectively.
 */
package epos.algo;

import epos.algo.AlgorithmData.Type;
import epos.algo.annotations.Input;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class AlgorithmInput<T> {
	private static Logger log = Logger.getLogger(AlgorithmInput.class);
	
	/**
	 * Held until set pushes it into an instance. It is not cleared afterwards, so set can be
	 * repeated on other instances.
	 */
	private T data;

	private AlgorithmData.Type type;

	private String name;

	private String description;

	/**
	 * Bounds on how many elements a Collection slot takes. create overrides them for single slots.
	 */
	private int minSize = 1;
	private int maxSize  = 1;

	private boolean optional = false;
	
	/**
	 * For single slots this is the parameter type, for array slots the component type, and for
	 * collection slots the annotation's type.
	 */
	private Class<? extends T> inputClass;
	
	private Method method;
	
	private AlgorithmInput(Type type) {
		this.setType(type);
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

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public boolean isOptional() {
		return optional;
	}
	
	public Class<? extends T> getInputClass() {
		return inputClass;
	}

	public static List<AlgorithmInput> create(Algorithm algorithm) {
		return create(algorithm.getClass());
	}

	public static List<AlgorithmInput> create(Class<? extends Algorithm> algorithmClass) {
		List<AlgorithmInput> inputs = new ArrayList<AlgorithmInput>();
		Method[] methods = null;
		
		log.info("Checking for @Input methods in " + algorithmClass);
		
		// getMethods includes inherited public methods. A failure, such as a null class, logs and
		// returns an empty list instead of throwing.
		try {
			methods = algorithmClass.getMethods();
		} catch (Exception e) {
			log.error("Unable to scan methods for algorithm " + algorithmClass);
			
			return inputs;
		}

		for (Method method : methods) {
			if (method.isAnnotationPresent(Input.class)) {
				
				Input annotation = method.getAnnotation(Input.class);
				
				Class<?>[] paramTypes = method.getParameterTypes();
				
				// Unlike a failed scan, a wrong signature throws out of create, so no inputs at
				// all are returned for that class.
				if (paramTypes.length != 1) {
					throw new RuntimeException("Method " + method.getName() + " in " + algorithmClass.getName() + " has more than one parameter!");
				}
				
				Type type = Type.SingleObject;
				
				// Arrays and any Collection subtype count as Collection, for example String[] or
				// List. Everything else, including Map, is SingleObject.
				if (Collection.class.isAssignableFrom(paramTypes[0]) || paramTypes[0].isArray()) {
					type = Type.Collection;
				}
				
				AlgorithmInput i = new AlgorithmInput(type);
				
				// value takes precedence. name is used only when value is empty.
				String name = annotation.value();
				if (name.length() == 0) {
					name = annotation.name();
				}
				
				i.setName(name);
				i.setDescription(annotation.description());
				i.inputClass = annotation.type();
				
				// For example, setSeq(String) gives String, setSeqs(String[]) gives String, and
				// setSeqs(List) gives the annotation's type, with a warning logged when that type
				// is Object.
				if (i.getType() == Type.SingleObject) {
					i.inputClass = paramTypes[0];
				} else if (paramTypes[0].isArray()) {
					i.inputClass = paramTypes[0].getComponentType();
				} else {
					i.inputClass = annotation.type();
					
					if (i.inputClass == Object.class) {
						log.warn("Your algorithm " + algorithmClass + " has a collection as input field but no type was specified. "
								+ "Please add the \"type\" parameter to your @Input annotation to specify the collections content.");
					}
					
				}
				
				i.maxSize = annotation.maxSize();
				i.minSize = annotation.minSize();
				
				i.method = method;
				
				i.optional = annotation.optional();
				
				// overwrite the values for maxSize and minSize if it is only one element
				if (i.getType() == Type.SingleObject) {
					// Whatever the annotation says, an optional single slot takes 0 to 1 values
					// and a required one exactly 1.
					i.minSize = i.optional ? 0 : 1;
					i.maxSize = 1;
				}
				
				inputs.add(i);
			}
		}
		
		return inputs;
	}
	
	/**
	 * Adapts data to the parameter. An array is turned into a collection, and a collection into an
	 * array of the parameter's component type. A collection or array given to a single parameter
	 * passes its first element, or null if empty. Other values pass unchanged. Failures are logged and rethrown.
	 */
	public void set(Algorithm instance) throws Exception {
		Object paramvalue = data;

		try {
			Class<?>[] parameters = method.getParameterTypes();

			if (parameters.length != 1) {
				throw new IllegalArgumentException(
						"@Input annotations are only permitted on methods with exactly one parameter in "
								+ instance.getClass() + " " + method.getName()
								+ "!");
			}

			Class<?> paramClass = parameters[0];

			// Conversion happens only when the data is not already assignable to the parameter.
			// Null data is passed through as is.
			if (data != null
					&& !paramClass.isAssignableFrom(paramvalue.getClass())) {
				// Only array data is converted here. Collection data of a type the parameter does
				// not fit is left unchanged for invoke.
				if (Collection.class.isAssignableFrom(paramClass)) {
					if (!(data instanceof Collection)
							&& data.getClass().isArray()) {
						Collection c = createCompatibleCollection((Class<? extends Collection>) paramClass);

						Object[] arr = (Object[])data;
						for (int i = 0; i < arr.length; i++) {
							c.add(arr[i]);
						}
						paramvalue = c;
					}
				} else if (paramClass.isArray()) {
					if (!data.getClass().isArray()) {
						log.warn("You are passing a collection or a single instance to an input method that takes an array in "
								+ instance.getClass()
								+ " "
								+ method.getName()
								+ "!");

						if (!(data instanceof Collection)) {
							throw new RuntimeException(
									"Incompatible input types ! Entities "
											+ data.getClass()
											+ " and parameter "
											+ paramClass);
						}

						// Passing a zero-length array of the component type makes toArray return a
						// correctly typed array. A String[] parameter, for example, receives a
						// String[] rather than an Object[].
						paramvalue = ((Collection) data).toArray((Object[]) Array.newInstance(paramClass.getComponentType(), 0));
					}
				} else {
					
					// For example, a List [a, b] given to setX(String) passes a. For a Set, it
					// passes whichever element its iterator yields first.
					if (data instanceof Collection) {
						Collection collection = (Collection)data;
						
						if (collection.size() == 0) {
							paramvalue = null;
						} else {
							paramvalue = collection.iterator().next();
						}
					} else if (data.getClass().isArray()) {
						Object[] array = (Object[])data;
						
						if (array.length == 0) {
							paramvalue = null;
						} else {
							paramvalue = array[0];
						}
					}
				}

			}

			method.invoke(instance, paramvalue);
		} catch (Exception e) {
			log.error("Unable to invoke setter method [ " + method + " ] with input [ " + paramvalue + " ] :" + e.getMessage(), e);
			// Rethrown after logging, so the caller sees the original exception.
			throw e;
		} 

	}

	/**
	 * Tries the class's no-arg constructor first, which fails for interfaces. Collection and List
	 * then get an ArrayList, and Set gets a TreeSet, whose elements are kept sorted. Any other
	 * type yields null.
	 */
	private static Collection createCompatibleCollection(
			Class<? extends Collection> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			if (clazz.isAssignableFrom(List.class)) {
				return new ArrayList<Object>();
			} else if (clazz.isAssignableFrom(Set.class)) {
				return new TreeSet<Object>();
			}
		}

		return null;
	}

	public void setData(T elements) {
		this.data = elements;
	}

	public Method getMethod() {
		return method;
	}
	
	/**
	 * Gives the bean-style name of a setter: "setInputFile" becomes "inputFile". Names without the
	 * "set" prefix are returned unchanged.
	 */
	public String getPropertyName() {
		String name = method.getName();
		
		if (name.startsWith("set")) {
			String s = Character.toLowerCase(name.charAt(3)) + "";
			name = name.substring(4);
			name = s + name;
		}
		
		return name;
	}

}
