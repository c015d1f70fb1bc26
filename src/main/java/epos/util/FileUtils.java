package epos.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	/**
	 * A new empty directory in the system temp dir.
	 */
	public static File createTempDir(String prefix) throws IOException {
		return createTempDir(prefix, null);
	}

	/**
	 * A new empty directory under parent; null means the system temp dir.
	 */
	public static File createTempDir(String prefix, File parent) throws IOException {
		if (parent == null) {
			return Files.createTempDirectory(prefix).toFile();
		}
		return Files.createTempDirectory(parent.toPath(), prefix).toFile();
	}

	/**
	 * The whole file as text. A read failure becomes an UncheckedIOException.
	 */
	public static String readFileContent(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Copies what the URL holds into the file, replacing its content.
	 */
	public static void write2File(URL source, File target) throws IOException {
		try (InputStream in = source.openStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
