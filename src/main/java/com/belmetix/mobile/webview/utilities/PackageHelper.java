package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Finds the SDK's html resources in the app's files directory and looks up Android resource ids by
 * name. There is one lazily created instance, with no synchronization.
 */
public class PackageHelper {
	private static final int BUFFERED_READER_SIZE = 256;
	private static final String RES_PATH = "pflx_res";
	private static final String RES_JS_CLIENT = "js-client";
	private static final String OLD_RES_PATH = "pflx_res_old";
	private static final String BelmetixSdkVersionBasename = "pflx_version";
	private static PackageHelper instance = null;
	private String baseHtmlResourcesPath = null;
	
	/**
	 * The context is not kept; every method takes its own.
	 */
	private PackageHelper(Context c) {
	}

	/**
	 * Lines are joined with no separator, so "a\nb" becomes "ab". The stream is closed even when
	 * reading fails, and null gives "".
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), BUFFERED_READER_SIZE);
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public static PackageHelper createInstance(Context context) {
		if (instance == null) {
			instance = new PackageHelper(context);
		}
		return instance;
	}

	/**
	 * Recursive method for going through all the folders in client directory and subdirectories
	 * Will be called from getHtmlPaths with the list to fill
	 * 
	 * @param dir
	 *            the file or directory to scan
	 * @param baseDir
	 *            the relative path of dir
	 * @param htmlPaths
	 *            the list the found html paths are added to
	 */
	private void fillPaths(File dir, String baseDir, List<String> htmlPaths) {
		try {
			// anything here?
			if (!dir.exists()) {
				return;
			}

			// if the current element is a directory
			if (dir.isDirectory()) {
				// read the content of his directory
				String[] fileNames = dir.list();

				// if there is something inside the directory
				if (fileNames != null) {
					for (int i = 0; i < fileNames.length; i++) {

						// if it's a html file add it to the htmlPaths
						// if it's a folder call this method again for the new
						// path
						if (fileNames[i] != null && fileNames[i].endsWith(".html")) {
							htmlPaths.add(baseDir + File.separator + fileNames[i]);
						} else {
							fillPaths(new File(dir, fileNames[i]),
									baseDir + File.separator + fileNames[i],
									htmlPaths);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("Belmetix SDK", "Not able to find html paths", e);
		}
	}

	public static PackageHelper getInstance(Context context) {
		if (instance == null) {
			instance = createInstance(context);
		}

		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	private InputStream getJarResource(JarInputStream jar, String name) {
		InputStream stream = null;
		try {
			while (true) {
				// The first entry whose name contains name as a substring is taken, so "a.html"
				// also matches "data.html". The jar stream itself is returned, positioned so that
				// reading it yields that entry's bytes.
				JarEntry entry = jar.getNextJarEntry();
				if (entry != null) {
					String entryName = entry.getName();
					if (entryName.contains(name)) {
						stream = jar;
						break;
					}
				} else {
					break;
				}
			}
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Unknown jar resource", e);
		}
		return stream;
	}

	public String getBaseHtmlResourcesPath() {
		return this.baseHtmlResourcesPath;
	}

	public int getDrawableId(String resource, Context context) {
		return getIdentifier(resource, "drawable", context);
	}

	public List<String> getHtmlPaths(Context context) {
		
		List<String> output = new ArrayList<String>();
		
		// we always give preference to our resource before the old one
		File resPath = new File(context.getFilesDir(), RES_PATH + "/" + RES_JS_CLIENT);
		if (!new File(resPath, "html").exists()) {
			resPath = new File(context.getFilesDir(), OLD_RES_PATH + "/" + RES_JS_CLIENT);
			if (!new File(resPath, "html").exists()) {
				// can't find resource
				Log.e("Belmetix SDK", "Error while scanning for html files");
				// Null rather than an empty list, and baseHtmlResourcesPath keeps whatever value
				// it had.
				return null;
			}
		}
		
		File basePath = new File(resPath, "html");
		
		// we need to know if there is an "html" folder inside the assets folder
		// in order to know if we list the files from there or from the previous download location
		String[] assetsList = null;
		try {
			assetsList = context.getAssets().list("");
		} catch (IOException e) {
			assetsList = null;
		}
		
		// Paths are always listed from the files directory; only the URL base switches to the
		// assets, so a page found on disk is loaded from the same relative path under the assets.
		if (assetsList != null && assetsList.length > 0 && Arrays.asList(assetsList).contains("html")) {
			// there is the definitive html folder inside the assets directory
			this.baseHtmlResourcesPath = "file:///android_asset";
		} else {
			// the "html" folder is not inside the assets, therefore it's inside the
			// virtual device storage
			this.baseHtmlResourcesPath = "file://" + resPath.getPath();
		}
		
		// Paths start with "html", for example "html/pages/offer.html", relative to the base path
		// set above.
		fillPaths(basePath, "html", output);
		
		return output;
	}
	
	public InputStream getHtmlResource(String resourceName, Context context) {
		JarInputStream jar = getJarInputStream(context);
		InputStream html = null;
		if (jar == null) {
			// Raw resources are used only when the asset jar cannot be opened; an id of 0 means no
			// such resource, and the result stays null.
			int resourceId = getIdentifier(resourceName, "raw", context);
			if (resourceId > 0) {
				html = context.getResources().openRawResource(resourceId);
			}
		} else {
			html = getJarResource(jar, resourceName);
		}
		return html;
	}

	public int getIdentifier(String resource, String type, Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		// Returns 0 when no resource of that name and type exists in the app package.
		int id = context.getResources().getIdentifier(resource, type,
				context.getPackageName());

		return id;
	}

	public int getItemId(String resource, Context context) {
		return getIdentifier(resource, "id", context);
	}

	public JarInputStream getJarInputStream(Context context) {
		JarInputStream jar;
		try {
			jar = new JarInputStream(context.getAssets().open(
					"belmetix_sdk.jar"));
		} catch (IOException e) {
			jar = null;
		}
		return jar;
	}

	public int getLayoutId(String resource, Context context) {
		return getIdentifier(resource, "layout", context);
	}

	public Properties loadBelmetixSdkVersion(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(
					new File(context.getFilesDir(), RES_PATH + "/" + RES_JS_CLIENT),
					BelmetixSdkVersionBasename + ".xml"));
		} catch (FileNotFoundException e) {
			is = null;
			Log.e("Belmetix SDK", "Not able to open pflx version file");
		}
		return parseBelmetixStrings(is, new Properties());
	}

	protected Properties parseBelmetixStrings(InputStream is, Properties p) {
		// Create a SAX Parser
		SAXParserFactory fact = SAXParserFactory.newInstance();
		fact.setNamespaceAware(true);
		try {
			XMLReader reader = fact.newSAXParser().getXMLReader();
			BelmetixStringsHandler handler = new BelmetixStringsHandler(p);
			reader.setContentHandler(handler);
			try {
				reader.parse(new InputSource(is));
				p = handler.getProperties();
			} catch (IOException e) {
				Log.e("Belmetix SDK", "Error reading string properties", e);
			}
		} catch (ParserConfigurationException e) {
			Log.e("Belmetix SDK", "Error parsing string properties", e);
		} catch (SAXException se) {
			Log.e("Belmetix SDK", "Error on SAX parsing string properties", se);
		}
		// On a parse failure p is not reassigned, so the caller gets back the object it passed in.
		return p;
	}
}
