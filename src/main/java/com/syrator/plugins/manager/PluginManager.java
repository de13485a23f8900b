/*
 * Wraps a plugin class named by a string and forwards each interface call to an instance of it by
 * reflection, looking the method up by name on every call. loadPlugin must run first: it loads the
 * class through PluginClassLoader, creates the instance and sets the loaded flag. The metadata,
 * error, output and properties getters throw when not loaded, and log then rethrow any failure
 * wrapped in a new Exception. getPluginProgression, isProgress and exec only log failures and
 * return null, false or nothing.
 */
package com.syrator.plugins.manager;

import com.syrator.persistence.repository.Book;
import com.syrator.view.actions.ActionProgress;

import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PluginManager implements PluginInterface {

	private String pluginClassName;
	/**
	 * Set only by a successful loadPlugin; the throwing getters check it.
	 */
	private boolean loaded = false;
	/**
	 * Both stay null until loadPlugin succeeds; each forwarded call uses pluginClass to find the
	 * method and pluginInstance as its receiver.
	 */
	private Object pluginInstance = null;
	private Class<?> pluginClass = null;
	private final Logger log = LogManager.getLogger(this.getClass().getName());

	public PluginManager(String className) {
		pluginClassName = className;
	}

	@Override
	public String getPluginName() throws Exception {
		String retval = null;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			// getMethod finds public methods by name, inherited ones included, so a plugin
			// extending PluginBase needs no getter of its own.
			Method getPluginName = pluginClass.getMethod("getPluginName");

			retval = (String) getPluginName.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			// The wrapper keeps the original as its cause, including an InvocationTargetException
			// when the plugin's own method threw.
			throw new Exception(e);
		}

	}

	@Override
	public String getPluginVersion() throws Exception {
		String retval = null;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			Method getPluginVersion = pluginClass.getMethod("getPluginVersion");

			retval = (String) getPluginVersion.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			throw new Exception(e);
		}
	}

	@Override
	public String getPluginDescription() throws Exception {
		String retval = null;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			Method getPluginDescription = pluginClass.getMethod("getPluginDescription");

			retval = (String) getPluginDescription.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			throw new Exception(e);
		}
	}

	@Override
	public String getPluginAuthor() throws Exception {
		String retval = null;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			Method getPluginAuthor = pluginClass.getMethod("getPluginAuthor");

			retval = (String) getPluginAuthor.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			throw new Exception(e);
		}
	}

	/**
	 * Returns true on success; a failure to load or instantiate is logged, returns false and
	 * leaves loaded as it was, so callers must check the result.
	 */
	public boolean loadPlugin() {
		try {

			PluginClassLoader pcl = new PluginClassLoader();
			pluginClass = pcl.findClass(pluginClassName);
			// Class.newInstance needs an accessible no-argument constructor and rethrows whatever
			// that constructor throws.
			pluginInstance = pluginClass.newInstance();
			loaded = true;
			return true;

		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);

		}
		return false;
	}

	@Override
	public ActionProgress getPluginProgression() {
		ActionProgress result = null;

		try {
			// No loaded check: before loadPlugin, pluginClass is null, the resulting exception is
			// caught and logged, and null is returned.
			Method getPluginProgress = pluginClass.getMethod("getPluginProgression");

			result = (ActionProgress) getPluginProgress.invoke(pluginInstance);

		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
		}
		return result;
	}
	
	@Override
	public boolean isProgress() {
		Boolean result = false;

		try {
			Method isProgress = pluginClass.getMethod("isProgress");

			// Reflection returns the boolean boxed; result stays false if the lookup or the call
			// fails.
			result = (Boolean) isProgress.invoke(pluginInstance);

		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
		}
		return result;
	}

	@Override
	public Throwable getLastError() throws Exception {
		Throwable retval = null;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			Method getLastError = pluginClass.getMethod("getLastError");

			retval = (Throwable) getLastError.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			throw new Exception(e);
		}
	}

	@Override
	public int getLastErrorEntity() throws Exception {
		int retval = -1;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			Method getLastErrorEntity = pluginClass.getMethod("getLastErrorEntity");

			// The int result arrives boxed as an Integer and is unboxed on assignment.
			retval = (Integer) getLastErrorEntity.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			throw new Exception(e);
		}
	}

	@Override
	public void exec(Book book,Properties properties) {
		try {
			Class<?>[] argTypes = new Class[] {Book.class,Properties.class  };

			// The lookup needs a public exec with exactly the parameter types Book and Properties.
			Method execMethod = pluginClass.getMethod("exec", argTypes);

			// Runs on the caller's thread; an exception from the plugin's exec arrives wrapped in
			// InvocationTargetException and is only logged, so it does not reach the caller.
			execMethod.invoke(pluginInstance, book,properties);

		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
		}
	}

	@Override
	public Book getOutput() throws Exception  {
		Book retval = null;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			Method getOutput = pluginClass.getMethod("getOutput");

			retval = (Book) getOutput.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			throw new Exception(e);
		}
	}

	@Override
	public Properties getProperties() throws Exception {
		Properties retval = null;
		if (!loaded)
			throw new Exception("plugin not loaded!");
		try {

			Method getProperties = pluginClass.getMethod("getProperties");

			retval = (Properties) getProperties.invoke(pluginInstance);

			return retval;
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
			throw new Exception(e);
		}
	}

}
