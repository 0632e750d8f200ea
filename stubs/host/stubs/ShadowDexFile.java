/*
 * Stand-in for the device's dex loading: Robolectric, the host, has no dex, so this shadow of
 * dalvik.system.DexFile lists the app's compiled classes, sorted as an APK's dex lists them.
 * Set in robolectric.properties.
 */
package stubs;

import dalvik.system.DexFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {

	private File m_apk;

	@Implementation
	protected void __constructor__(String fileName) {
		m_apk = new File(fileName);
	}

	@Implementation
	protected Enumeration<String> entries() {
		// The build puts the app's compiled classes beside its resource APK
		List<String> names = new ArrayList<String>();
		list(new File(m_apk.getParentFile(), "classes"), "", names);
		Collections.sort(names);
		return Collections.enumeration(names);
	}

	@Implementation
	protected void close() {
	}

	// The app's own classes: the support library is left out, which changes no lookup's result
	private static void list(File folder, String prefix, List<String> names) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (!(prefix + file.getName()).equals("android")) {
					list(file, prefix + file.getName() + ".", names);
				}
			} else if (file.getName().endsWith(".class")) {
				names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}
}
