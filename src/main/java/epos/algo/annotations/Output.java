package epos.algo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to declare outputs for the program interface of the algorithm.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Output {

    /**
     * @return id and name of output
     */
    String value() default "";

    /**
     * @return string used for naming the result
     */
    String name() default "";

    /**
     * @return the text for describing the result's purpose
     */
    String description() default "";

    /**
     * @return type of the result
     */
    Class<?> type() default Object.class;

}
