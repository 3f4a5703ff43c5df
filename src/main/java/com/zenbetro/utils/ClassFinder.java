/*
 * Finds the classes that sit directly in a package and extend a given class, by first gathering
 * candidate class names and then loading each name without initializing it. Names come from the
 * class loader's resources (files in a folder, or entries of a jar, ending in .class) or, given an
 * Android context, from every entry of the app's dex file. Either source can yield names from
 * other packages, so findSubClasses filters them. A failure while listing is logged and the names
 * gathered so far are still used; a class that fails to load is logged and skipped.
 */
package com.zenbetro.utils;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassFinder {

	private static final Logger LOGGER = LoggerFactory.getLogger(ClassFinder.class);

	/**
	 * Lists the classes of the package that extend superClass. Without an Android context the
	 * package is read through the class loader, from a class folder or a jar; with one, from the
	 * app's code through dalvik.system.DexFile, by reflection.
	 */
	public static List<Class<?>> findSubClasses(String packageName, Class<?> superClass, Object androidContext) {
		// Filled in place by the helpers, so names added before an exception are still checked
		// below.
		List<String> classNames = new ArrayList<>();
		try {
			if (androidContext == null)
				addClassNames(packageName, classNames);
			else
				addDexClassNames(androidContext, classNames);
		} catch (Exception e) {
			// Only logged: the method goes on and returns an empty or partial list instead of
			// throwing.
			LOGGER.error("Erro ao listar classes do pacote {}: {}", packageName, e.getMessage());
		}

		List<Class<?>> subClasses = new ArrayList<>();
		ClassLoader classLoader = ClassFinder.class.getClassLoader();
		for (String className : classNames) {
			// Keeps only names directly in the package. With package "com.a", "com.a.B" passes
			// because its last dot is at index 5, the package's length. "com.a.sub.C" has its last
			// dot at 9 and is dropped. "com.ab.C" fails the prefix test because the prefix
			// includes the dot.
			if (!className.startsWith(packageName + ".") || className.lastIndexOf('.') != packageName.length())
				continue;
			try {
				// Passing false leaves static initializers unrun, so classes are only inspected
				// here.
				Class<?> found = Class.forName(className, false, classLoader);
				// The superClass itself is assignable to itself, so it is excluded explicitly.
				if (found != superClass && superClass.isAssignableFrom(found))
					subClasses.add(found);
			} catch (ClassNotFoundException | LinkageError e) {
				LOGGER.error("Classe {} não carregada.", className);
			}
		}
		return subClasses;
	}

	private static void addClassNames(String packageName, List<String> classNames) throws Exception {
		String path = packageName.replace('.', '/');
		// Every classpath root holding the package path contributes, so a package spread over
		// several folders and jars yields names from all of them.
		for (URL url : Collections.list(ClassFinder.class.getClassLoader().getResources(path))) {
			if (url.getProtocol().equals("jar")) {
				// The jar's whole entry list is read, not just the package, so names from other
				// packages enter here and are removed by the filter in findSubClasses.
				Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
				for (JarEntry entry : Collections.list(entries))
					addClassName(entry.getName().replace('/', '.'), classNames);
			} else {
				// listFiles gives null when the URL is not a readable folder; the loop condition
				// covers that. Subfolders are not entered.
				File[] files = new File(url.toURI()).listFiles();
				for (int i = 0; files != null && i < files.length; i++)
					addClassName(packageName + "." + files[i].getName(), classNames);
			}
		}
	}

	private static void addDexClassNames(Object androidContext, List<String> classNames) throws Exception {
		// Called by reflection, so the code compiles and runs without Android classes on the
		// classpath.
		String codePath = (String) androidContext.getClass().getMethod("getPackageCodePath").invoke(androidContext);
		Class<?> dexFileClass = Class.forName("dalvik.system.DexFile");
		Object dexFile = dexFileClass.getConstructor(String.class).newInstance(codePath);
		// Lists every class in the app's dex, from all packages, relying on the filter in
		// findSubClasses.
		Enumeration<?> entries = (Enumeration<?>) dexFileClass.getMethod("entries").invoke(dexFile);
		for (Object entry : Collections.list(entries))
			classNames.add((String) entry);
	}

	private static void addClassName(String fileName, List<String> classNames) {
		// Drops the six-character ".class" suffix, so "com.a.B.class" becomes "com.a.B".
		if (fileName.endsWith(".class"))
			classNames.add(fileName.substring(0, fileName.length() - ".class".length()));
	}
}
