package epos.algo;

import epos.util.FileUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Callable;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Base for runnable algorithms. call() returns the instance itself, so an executor's Future yields
 * the finished algorithm with its results. The logger and listener support are transient and are
 * rebuilt lazily after deserialization.
 */
public abstract class Algorithm implements Runnable, Serializable,
        Callable<Algorithm> {

	public static final String LOG_FILE_APPENDER_NAME = "AlgoLogFile";

	/**
	 * This is the root for every per-algorithm log file. It stays null if the temp directory
	 * cannot be created. Log paths then resolve to "algorithms" relative to the working directory.
	 */
	public static File LOG_DIRECTORY = null;

	static {
		try {
			LOG_DIRECTORY = FileUtils.createTempDir("algorithm-log", null);
		} catch (IOException e) {
			Logger.getLogger(Algorithm.class).error(
					"Unable to create log directory " + LOG_DIRECTORY + " : "
							+ e.getMessage(), e);
		}
	}

	public abstract String validate();

	private transient Logger log;

	public Algorithm() {
		pcs = new PropertyChangeSupport(this);
	}

	/**
	 * Lazily initialized.
	 */
	public Logger getLog() {
		if (log == null) {
			log = getLogger(this);
		}

		return log;
	}

	@Override
	public Algorithm call() throws Exception {
		run();
		return this;
	}

	/**
	 * The default does nothing. Subclasses that can stop early override this.
	 */
	public void cancel() {

	}

	public static Logger getLogger(Algorithm algo) {
		// The name is the class name plus hashCode, e.g. "a.Foo@12345". Instances with equal
		// hashCode share one logger and one log file.
		String name = algo.getClass().getName() + "@" + algo.hashCode();

		Logger logger = Logger.getLogger(name);
		// The level is reset to INFO on every call, which overrides any level set elsewhere.
		logger.setLevel(Level.INFO);

		// Checking by appender name keeps repeated calls from attaching a second file appender to
		// the same logger.
		if (logger.getAppender(LOG_FILE_APPENDER_NAME) == null) {
			// there is no file appender yet => create one
			try {
				File logDir = new File(LOG_DIRECTORY, "algorithms");
				if (!logDir.exists() && !logDir.mkdirs()) {
					Logger.getLogger(Algorithm.class).warn(
							"Unable to create log directory " + logDir);
				}
				File logFile = new File(logDir, name + ".log");
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				// "%m%n" writes only the message and a line break: no timestamp, level or
				// category.
				FileAppender appender = new FileAppender(new PatternLayout(
						"%m%n"), logFile.getAbsolutePath());
				appender.setName(LOG_FILE_APPENDER_NAME);
				logger.addAppender(appender);
			} catch (IOException e) {
				Logger.getLogger(Algorithm.class).error(
						"Unable to create log file for algorithm " + algo, e);
			}
		}

		return logger;
	}

	public static File getLogFile(Algorithm algo) {
		// This must build the same path as getLogger. It only computes the path and creates
		// nothing.
		String name = algo.getClass().getName() + "@" + algo.hashCode();
		File logDir = new File(LOG_DIRECTORY, "algorithms");
		return new File(logDir, name + ".log");
	}

	public static String getLogfileContent(Algorithm algorithm) {
		// This attaches the file appender as a side effect if none exists yet.
		Logger logger = getLogger(algorithm);

		Appender fileAppender = logger.getAppender(LOG_FILE_APPENDER_NAME);

		if (fileAppender != null) {
			File file = new File(((FileAppender) fileAppender).getFile());
			((FileAppender) fileAppender).setImmediateFlush(true);
			return FileUtils.readFileContent(file);
		}

		// null only when no file appender could be attached.
		return null;
	}

	/**
	 * Not serialized. Every method using it re-creates it when null.
	 */
	private transient PropertyChangeSupport pcs;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (pcs == null) { // Could happen on deserialization
			pcs = new PropertyChangeSupport(this);
		}

		pcs.addPropertyChangeListener(listener);

	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (pcs == null) { // Could happen on deserialization
			pcs = new PropertyChangeSupport(this);
		}

		pcs.removePropertyChangeListener(listener);

	}

	/**
	 * Report a bound property update to any registered listeners. No event is
	 * fired if old and new are equal and non-null.
	 * 
	 * <p>
	 * This is merely a convenience wrapper around the more general
	 * firePropertyChange method that takes {@code PropertyChangeEvent} value.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property that was changed.
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	public void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		if (pcs == null) { // Could happen on deserialization
			pcs = new PropertyChangeSupport(this);
		}
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Report an int bound property update to any registered listeners. No event
	 * is fired if old and new are equal.
	 * 
	 * <p>
	 * This is merely a convenience wrapper around the more general
	 * firePropertyChange method that takes Object values.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property that was changed.
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	public void firePropertyChange(String propertyName, int oldValue,
			int newValue) {
		if (pcs == null) { // Could happen on deserialization
			pcs = new PropertyChangeSupport(this);
		}

		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Report a boolean bound property update to any registered listeners. No
	 * event is fired if old and new are equal.
	 * 
	 * <p>
	 * This is merely a convenience wrapper around the more general
	 * firePropertyChange method that takes Object values.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property that was changed.
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	public void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue) {
		if (pcs == null) { // Could happen on deserialization
			pcs = new PropertyChangeSupport(this);
		}

		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Fires an existing PropertyChangeEvent to any registered listeners. No
	 * event is fired if the given event's old and new values are equal and
	 * non-null.
	 * 
	 * @param evt
	 *            The PropertyChangeEvent object.
	 */
	public void firePropertyChange(PropertyChangeEvent evt) {
		if (pcs == null) { // Could happen on deserialization
			pcs = new PropertyChangeSupport(this);
		}
		pcs.firePropertyChange(evt);
	}

	/**
	 * null means the algorithm has no custom configuration UI.
	 */
	public AlgorithmUI getAlgorithmUI() {
		return null;
	}

}
