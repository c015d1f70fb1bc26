package epos.algo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to declare (non-)optional inputs for the programmatic interface of the algorithm.
 *
 * Inputs are those parameter that <em>must</em> be defined to run the algorithm, e.g. an alignment.
 *
 * Optional parameters are those that, if not defined, meaningful default values will be used, e.g. number of trees in a bootstrap.
 *
 * Inputs and optional parameters must be given informative names and descriptions, that can be displayed in the GUI, too.
 *
 * In addition, parameters can have an associated minimum and/or maximum number that allows their processing by specialized algorithms.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Input {

    /**
     * @return id and name of input
     */
    String value() default "";

    /**
     * @return string used for naming the field
     */
    String name() default "";

    /**
     * @return the text for describing the field's purpose
     */
    String description() default "";

    /**
     * @return minimum of that parameter
     */
    int minSize() default 1;

    /**
     * @return maximum of that parameter
     */
    int maxSize() default Integer.MAX_VALUE;

    /**
     * @return is parameter optional
     */
    boolean optional() default false;

    /**
     * Type can be any EPOS type or Object if the parameter does not
     * need a special type
     * @return type of the parameter
     */
    Class<?> type() default Object.class;

}
