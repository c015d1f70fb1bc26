package epos.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * A thread that consumes a stream, such as the stdout or stderr of an external process.
 */
public abstract class InputStreamGobbler extends Thread {

	/**
	 * Reads the stream line by line until it ends and logs each line, at info, or at error for an
	 * error stream.
	 */
	public static class StreamInputStreamGobbler extends InputStreamGobbler {

		private final InputStream in;
		private final Logger log;
		private final boolean error;

		public StreamInputStreamGobbler(InputStream in, Logger log) {
			this(in, log, false);
		}

		public StreamInputStreamGobbler(InputStream in, Logger log, boolean error) {
			this.in = in;
			this.log = log;
			this.error = error;
		}

		@Override
		public void run() {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (error) {
						log.error(line);
					} else {
						log.info(line);
					}
				}
			} catch (IOException e) {
				log.error("Unable to read stream: " + e.getMessage(), e);
			}
		}
	}
}
