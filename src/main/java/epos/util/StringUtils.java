package epos.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class StringUtils {

	/**
	 * The parts as text, with the separator between each two.
	 */
	public static String join(Collection<?> parts, String separator) {
		return parts.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}
}
