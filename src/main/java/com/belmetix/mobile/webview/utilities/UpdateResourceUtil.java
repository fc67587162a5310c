/*
 * Installs and refreshes the web client resources the app ships with, copying them from the APK,
 * from a jar bundled in its assets, or from plain assets into a pflx_res folder under the app's
 * files directory. initializeResources drives the flow: for each entry of RESOURCES_MAP it asks
 * checkVersion and checkNonVersionResource whether the copy on disk can stay, and otherwise copies
 * it again, rewrites the app info file and unpacks zip files with extractResource. checkVersion
 * compares the installed version, read from ResourceData or an extracted version xml, against a
 * version xml pulled into pflx_res_temp. The remaining public helpers download, move, copy and
 * hash single files.
 */
package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belmetix.mobile.webview.models.ResourceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Every member is static and the tables below are only read, so the class holds no state between
 * calls apart from files on disk.
 */
public class UpdateResourceUtil {

    /**
     * Maps each resource key to its asset file name, which is also the file name written under
     * pflx_res. Because it is a HashMap, initializeResources visits the keys in no fixed order.
     */
    static final HashMap<String, String> RESOURCES_MAP = new HashMap<String, String>() {
        {
            put("jsclient", "js-client.zip");
            put("appinfojson", "AppInfo.json");
        }
    };
    /**
     * Keys listed here are first looked up inside the APK (or inside belmetix_sdk.jar in its
     * assets), and only then copied straight from the assets.
     */
    static final List<String> RESOURCES_INSIDE_JAR = Arrays.asList("jsclient");

    /**
     * Folder name that extracting js-client.zip produces, since extractResource names the folder
     * after the zip's base name; checkVersion looks for the installed version xml inside it.
     */
    private static final String RES_JS_CLIENT = "js-client";
    /**
     * Folder under the files directory that holds the installed resources.
     */
    static final String RES_PATH = "pflx_res";
    /**
     * Scratch folder under the files directory that receives the bundled version xml and the
     * temporary copy of the SDK jar.
     */
    static final String TEMP_RES_PATH = "pflx_res_temp";
    /**
     * Base name of the version xml; ".xml" is appended wherever it is used.
     */
    static final String BelmetixSdkVersionBasename = "pflx_version";

    // versioncode and lastupdation key suffixes
    static final String lastUpdatedDateSuffix = "_lastUpdatedDate";
    /**
     * Both suffixes are appended to a resource key, such as "jsclient_versionCode", to build the
     * key looked up in ResourceData.
     */
    static final String versionCodeSuffix = "_versionCode";
    
    // List of resource which are versioned
    static final List<String> VERSIONED_RESOURCES = Arrays.asList("jsclient");

    /**
     * Checks whether the installed resource is at least as new as the one
     * bundled with the SDK.
     * 
     * @param context
     *            application context
     * @param key
     *            resource key
     * @return false if the resource has to be refreshed from the SDK package
     */
    private static boolean checkVersion(Context context, String key) {

        try {

            // Only check version for resources which are versioned
            if (!VERSIONED_RESOURCES.contains(key)) {

                // Resources without a version always pass this check; whether they are current is
                // left to checkNonVersionResource.
                return true;
            }

            ResourceData data = new ResourceData(context);

            // A version stored in ResourceData takes precedence; the version xml inside the
            // extracted client folder is read only when no stored value exists.
            String version = data.getResourceData(key + versionCodeSuffix);

            // there is no version in resource data. Check res directory for
            // version
            if (version == null) {

                File res = new File(context.getFilesDir(), RES_PATH);

                File js_client = new File(res, RES_JS_CLIENT);

                String belmetixVersionPath = BelmetixSdkVersionBasename + ".xml";

                File version_xml = new File(js_client, belmetixVersionPath);

                // A missing installed version xml counts as out of date, so the caller copies the
                // resource again.
                if (!version_xml.exists()) {
                    // Base version is not there. It means no version
                    // available
                    // Return false to update the version file
                    return false;
                }

                // create instance of properties
                Properties pro = new Properties();

                FileInputStream localContent = new FileInputStream(version_xml);

                // parse xml to get version
                PackageHelper.getInstance(context).parseBelmetixStrings(localContent, pro);

                // A version xml without this property is treated as out of date just like a
                // missing file.
                version = pro.getProperty("PFLEX_SDK_VERSION_CODE");

                if (version == null) {
                    // Invalid version
                    return false;
                }
            }

            // Get version by parsing pflx_version.xml from belmetix sdk
            String tempdir = context.getFilesDir().getPath() + "/" + TEMP_RES_PATH;

            File tempRes = new File(context.getFilesDir(), TEMP_RES_PATH);

            // The scratch folder must exist before the bundled version xml can be written into it.
            tempRes.mkdirs();

            // Pulls the version xml bundled with the SDK into the scratch folder; if it cannot be
            // found in the APK or the bundled jar, the installed copy is treated as out of date.
            if (!UpdateResourceUtil.extractResourceFromJarAndCopy(tempdir + "/"
                    + BelmetixSdkVersionBasename + ".xml", context,
                    BelmetixSdkVersionBasename + ".xml")) {
                return false;
            }

            File newversion_xml = new File(tempRes, BelmetixSdkVersionBasename + ".xml");

            // create instance of properties
            Properties newPro = new Properties();

            // A FileNotFoundException from here or from the installed xml is caught below and
            // yields false, while a NumberFormatException from compareVersion is not caught here
            // and reaches the caller.
            FileInputStream content = new FileInputStream(newversion_xml);

            // parse xml to get version
            PackageHelper.getInstance(context).parseBelmetixStrings(content, newPro);

            // compare versions
            boolean compareResult = UpdateResourceUtil.compareVersion(
                    newPro.getProperty("PFLEX_SDK_VERSION_CODE"), version);

            // return result
            return !compareResult;

        } catch (FileNotFoundException e) {
            // Any failure to read a version leads to false, which makes the caller reinstall the
            // resource rather than keep one of unknown age.
            Log.e("Belmetix SDK", "version file not found", e);
        }

        // sad path, version lookup failed
        return false;
    }

    /**
     * 
     * 
     * @param versionCodeToBeCompared
     *            version code which requires to compare with another code
     * @param versionCode
     *            version code
     * @return in case versionCodeToBeCompared > versionCode return true else
     *         false
     */
    public static boolean compareVersion(String versionCodeToBeCompared, String versionCode) {

        // Null or empty input on either side reports "not newer", so callers never treat an
        // unknown version as an upgrade.
        if ((versionCodeToBeCompared == null) || ("".equals(versionCodeToBeCompared))) {
            return false;
        }

        if ((versionCode == null) || ("".equals(versionCode))) {
            return false;
        }

        // Both codes are split on dots and compared part by part as integers; a part that is not a
        // number throws NumberFormatException to the caller.
        String[] oldCodes = versionCode.split("\\.");
        String[] newCodes = versionCodeToBeCompared.split("\\.");
        // The loop runs over the parts of the first argument only. For "1.2.3" against "1.2" the
        // first two parts are equal and the third compares 3 with -1, giving true; for "1.2"
        // against "1.2.3" the loop ends after two equal parts and returns false.
        for (int i = 0; i < newCodes.length; i++) {
            int newCode = Integer.parseInt(newCodes[i]);
            // -1 stands in for a part that the second code lacks, so any extra part in the first
            // code, even 0, counts as newer.
            int oldCode = -1;

            if( oldCodes.length > i )
                oldCode = Integer.parseInt(oldCodes[i]);

            if (newCode > oldCode) {
                return true;
            } else if (newCode < oldCode) {
                return false;
            }
        }

        // Reached when all compared parts are equal, so equal versions are not newer.
        return false;
    }

    /**
     * Downloads url with a GET request into the file at storeAt and returns true only when the
     * server answered 200 and the body was written without an IOException. storeAt must contain a
     * path separator, because its parent folder is taken as everything before the last one.
     */
    public static boolean downloadResource(String url, Map<String, String> headers, String storeAt) {

        if (url == null) {
            throw new IllegalArgumentException("Invalid Download Resource url");
        }

        if (storeAt == null) {
            throw new IllegalArgumentException("Invalid store path for downloaded resource.");
        }

        HttpResponse downloadResponse = null;
        InputStream downloadStream;
        FileOutputStream downloadFileStream = null;
        boolean result = true;

        HttpParams httpParameters = new BasicHttpParams();

        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet get = new HttpGet(url);
       
        //Add Header required to download own resource
        if(headers != null)
        {
        	// Each map entry becomes one request header, so callers can pass whatever credentials
        	// the server needs to serve the resource.
        	Iterator<String> iter =headers.keySet().iterator();
        	while(iter.hasNext()){
        		String key = null;
        		key = iter.next();
        		get.addHeader(key, headers.get(key));
        	}
        }
        
        try {

            downloadResponse = client.execute(get);
            int statusCode = downloadResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                downloadStream = downloadResponse.getEntity().getContent();
                // Creates the parent folders of storeAt so the output stream below can open the
                // file.
                File p = new File(storeAt.substring(0, storeAt.lastIndexOf(File.separator)));

                p.mkdirs();

                File f = new File(storeAt);
                // An earlier file at storeAt is removed first so the new download fully replaces
                // it.
                if (f.exists()) {
                    f.delete();
                }

                // read and write data from stream to download stream
                downloadFileStream = new FileOutputStream(f);
                byte[] buf = new byte[256];
                int size;
                // Copies the body in 256-byte chunks until read reports end of stream.
                while ((size = downloadStream.read(buf)) > 0) {
                    downloadFileStream.write(buf, 0, size);
                }
            } else {

                // Any status other than 200, including other 2xx codes and redirects that reach
                // this point, is logged and reported as failure without touching storeAt.
                Log.d("Belmetix SDK", "Invalid HTTP response statuscode: " + statusCode);
                result = false;
            }

        } catch (ClientProtocolException e) {
            Log.d("Belmetix SDK", "Error in the HTTP protocol", e);
            result = false;
        } catch (IOException e) {
            Log.d("Belmetix SDK", "Error in the Read or write from/to download stream", e);
            result = false;
        } finally {
            // Only the output file stream is closed here; failures and the non-200 path still
            // return through this block.
            closeStreams(null, downloadFileStream, null);
        }
        return result;
    }

    /**
     * @param from
     *            Source file complete path which required moving to new location.
     * @param to
     *            Complete path of the new location
     * @return true if source file moves to new location
     */
    public static boolean moveResource(String from, String to) {

        // Null paths and a missing source are caller errors and throw, while a failed rename is
        // reported through the return value.
        if ((from == null) || (to == null)) {
            throw new IllegalArgumentException("Invalid from or to path for move operation");
        }

        File fromFile = new File(from);

        if (!fromFile.exists()) {
            throw new IllegalArgumentException("Source file doesn't exist.");
        }

        // The destination's parent folders are created and any file already at the destination is
        // deleted before renaming, so the move overwrites.
        File parent = new File(to.substring(0, to.lastIndexOf(File.separator)));
        parent.mkdirs();

        File toFile = new File(to);
        if (toFile.exists()) {
            toFile.delete();
        }

        // The result is whatever File.renameTo reports, which is false when the platform cannot
        // rename across the two locations.
        boolean result = fromFile.renameTo(toFile);

        return result;
    }

    /**
     * @param from
     *            Source file complete path which required copy to new location.
     * @param to
     *            Complete path of the new location
     * @return true if source file copy to new location
     */
    public static boolean copyResource(String from, String to) {

        // Same argument rules as moveResource: null paths or a missing source throw, while I/O
        // failures during the copy return false.
        if ((from == null) || (to == null)) {
            throw new IllegalArgumentException("Invalid from or to path for copy operation");
        }

        File fromFile = new File(from);

        if (!fromFile.exists()) {
            throw new IllegalArgumentException("Source file doesn't exist.");
        }

        // Like moveResource, the destination path must contain a separator so its parent folder
        // can be derived and created.
        File parent = new File(to.substring(0, to.lastIndexOf(File.separator)));
        parent.mkdirs();

        File toFile = new File(to);
        if (toFile.exists()) {
            toFile.delete();
        }

        FileChannel src = null;
        FileChannel dst = null;
        boolean result = true;
        try {
            src = new FileInputStream(fromFile).getChannel();
            dst = new FileOutputStream(toFile).getChannel();
            // Copies the whole source in one transferFrom call, starting at position 0 of the
            // destination and sized by the source's length at that moment.
            dst.transferFrom(src, 0, src.size());
        } catch (FileNotFoundException e) {
            Log.d("Belmetix SDK", "Unable to create destination file for copy", e);
            result = false;
        } catch (IOException e) {
            Log.d("Belmetix SDK", "Unable to copy from source file to destination file", e);
            result = false;
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                }
            }
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Unpacks a zip into a sibling folder named after the zip without its extension, for example
     * ".../pflx_res/js-client.zip" into ".../pflx_res/js-client". It returns false when the zip is
     * missing or unreadable, when any entry would land outside that folder, or when a written
     * entry cannot be found afterwards.
     */
    public static boolean extractResource(String zipfile) {

        if (zipfile == null) {
            throw new IllegalArgumentException("Invalid path for resource to be extracted.");
        }

        File zip = new File(zipfile);

        if (!zip.exists()) {
            return false;
        }

        String unzipPath = zipfile.substring(0, zipfile.lastIndexOf(File.separator));

        String directoryPath = zipfile.substring(zipfile.lastIndexOf(File.separator) + 1, zipfile
                .lastIndexOf("."));

        unzipPath += File.separator + directoryPath;

        File unzip = new File(unzipPath);

        // Removing an earlier extraction first keeps files from an older package from surviving
        // next to the new ones.
        if (unzip.exists()) {
            deleteDir(unzip);
        }

        unzip.mkdirs();

        byte[] buffer = new byte[1024];
        FileOutputStream fos = null;
        InputStream zis = null;
        FileWriter out = null;

        HashMap<String, Boolean> entryMap = new HashMap<String, Boolean>();

        try {
            ZipFile zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            // loop through each file in zip file and copy to dir
            ZipEntry ze = null;
            String baseUrl = "file://" + unzipPath;
            while (e.hasMoreElements()) {
                ze = e.nextElement();
                File outputFile = new File(unzipPath, ze.getName());
                // Entry names are resolved against the extraction folder and checked by canonical
                // path, so a name such as "../x" stops the whole extraction with false; entries
                // written before it stay on disk.
                if (!isInsideDirectory(unzip, outputFile)) {
                    Log.e("Belmetix SDK", "Resource: " + ze.getName()
                            + " points outside of the extraction directory");
                    zipFile.close();
                    return false;
                }
                // Records each entry name with whether it is a folder, so
                // validateExtractedResources can later check that every entry exists with the same
                // type.
                entryMap.put(ze.getName(), ze.isDirectory());
                if (ze.isDirectory()) {
                    outputFile.mkdir();
                } else {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    zis = zipFile.getInputStream(ze);
                    fos = new FileOutputStream(outputFile);
                    int l;
                    // HTML entries are read fully into a string and written as text after the URL
                    // rewrite; every other entry is copied byte for byte through the 1 KB buffer.
                    if (ze.getName().endsWith(".html")) {
                        String content = PackageHelper.convertStreamToString(zis);
                        content = content.replaceAll("file:///android_asset", baseUrl);
                        out = new FileWriter(outputFile);
                        out.write(content);
                        out.flush();
                        out.close();
                    } else {
                        while ((l = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, l);
                        }
                    }
                    // Streams are closed after each entry so that a large archive does not hold
                    // one open file per entry.
                    closeStreams(zis, fos, null);
                }
            }
            zipFile.close();
        } catch (ZipException exception) {
            Log.e("Belmetix SDK", "Not able to extract html package", exception);
            return false;
        } catch (IOException ioexception) {
            Log.e("Belmetix SDK", "Not able to extract html package", ioexception);
            return false;
        } finally {
            closeStreams(zis, fos, out);
        }
        Log.d("Belmetix SDK", "Extracting belmetix package is successful");

        // An archive with no entries leaves the map empty, which validateExtractedResources treats
        // as failure.
        return validateExtractedResources(entryMap, unzipPath);

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator to
     * the prefix makes ".../js-client2/a" fail against base ".../js-client", while the base itself
     * and anything beneath it pass.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private static boolean validateExtractedResources(Map<String, Boolean> entryToTypeMap,
            String unzipPath) {
        // An empty map counts as failure, so an archive that produced nothing is not reported as
        // installed.
        if (entryToTypeMap == null || entryToTypeMap.size() == 0 || unzipPath == null) {
            return false;
        }
        for (String entry : entryToTypeMap.keySet()) {
            File f = new File(unzipPath, entry);
            // An entry fails when its file is missing or when it is a folder but was a file in the
            // archive, or the other way round.
            if (!(f.exists() && f.isDirectory() == entryToTypeMap.get(entry))) {
                Log.e("Belmetix SDK", "Resource: " + entry + " was not extracted correctly.");
                return false;
            }
        }
        return true;
    }

    /**
     * Delete directory for given path
     * 
     * @param dir
     *            directory path
     * @return true if directory deleted successfully otherwise false.
     */
    private static boolean deleteDir(File dir) {
        // Deletes depth first: each child is removed before its parent, since File.delete only
        // removes empty folders.
        if (dir == null) {
            throw new IllegalArgumentException("invalid dir to delete");
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // Stops at the first child that cannot be deleted and returns false, leaving the
                // rest of the tree in place.
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Returns the MD5 digest of the file as a lowercase hex string, or null when the file cannot
     * be opened or read or any other exception occurs.
     */
    public static String calculateChecksum(String filePath) {

        if (filePath == null) {
            throw new IllegalArgumentException("Invalid path of resource for checksum calculation");
        }

        String returnVal = "";
        try {

            InputStream input = new FileInputStream(new File(filePath));

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[1024];
            int buffRead;
            // Reads until read returns -1; a read of zero bytes is skipped, so only real data
            // reaches the digest.
            do {
                buffRead = input.read(buffer);
                if (buffRead > 0)
                    md5.update(buffer, 0, buffRead);
            } while (buffRead != -1);
            input.close();

            byte[] md5Bytes = md5.digest();

            if (md5Bytes == null) {
                return null;
            }
            for (int i = 0; i < md5Bytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
                // keeps leading zeros: byte 0x0a gives 10 + 256 = 266, "10a", then "0a". Sixteen
                // digest bytes therefore give 32 characters.
                returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
            }

        } catch (Exception e) {
            returnVal = null;
        }
        return returnVal;
    }

    /**
     * Brings every resource in RESOURCES_MAP up to date under pflx_res, one at a time. An
     * exception for one resource is logged and the loop moves on to the next, so a single failure
     * never stops the others.
     */
    public static void initializeResources(Context context) {

        FileWriter writer = null;

        for (String resourceName : UpdateResourceUtil.RESOURCES_MAP.keySet()) {

            try {
                boolean result;

                String resourceNameInAssets = UpdateResourceUtil.RESOURCES_MAP.get(resourceName);

                String resFilePath = context.getFilesDir().getPath() + "/"
                        + UpdateResourceUtil.RES_PATH;

                // resource complete path.
                String resourcePath = resFilePath + "/" + resourceNameInAssets;

                File resFile = new File(resFilePath);
                resFile.mkdirs();

                // An existing file is kept only when both checks pass: checkVersion says the
                // bundled version is not newer, and checkNonVersionResource finds a last-updated
                // date in ResourceData. A resource with no such date is copied again on every
                // call.
                File f = new File(resourcePath);
                if (f.exists()) {
                    // check resource version
                    if (!UpdateResourceUtil.checkVersion(context, resourceName)) {
                        Log.d("Belmetix SDK", "Version check failed for resource: "
                                + resourceNameInAssets);
                    } else {
                    	//if version check valid, check non versioned resources are updated or not
                    	if(!UpdateResourceUtil.checkNonVersionResource(context, resourceName)){
                    		Log.d("Belmetix SDK", "non versioned resource is not updated from server resource: " + resourceNameInAssets);
                    	}
                    	else{
                    		//resource is already up to date
                    		continue;
                    	}
                    }
                }

                Log.d("Belmetix SDK", "Initialization started for resource: "
                        + resourceNameInAssets);

                // check if resource present inside jar then use
                // extractResourceFromJarAndCopy function otherwise direct copy
                // resource from assets
                if (UpdateResourceUtil.RESOURCES_INSIDE_JAR.contains(resourceName)) {
                    result = UpdateResourceUtil.extractResourceFromJarAndCopy(resourcePath, context,
                            resourceNameInAssets);
                    if (!result) {
                        // if resource not found in jar, copy directly from
                        // assets. For development purpose.
                        result = UpdateResourceUtil.copyResourceFromAsset(resourceNameInAssets,
                                resourcePath, context);
                    }
                } else {
                    result = UpdateResourceUtil.copyResourceFromAsset(resourceNameInAssets,
                            resourcePath, context);
                }

                if (result) {
                    // after download and copy resource done, if it is AppInfo
                    // then system update resource with app information.
                    if (resourceName.equals("appinfojson")) {
                        AppInfo updateResource = AppInfo.createAppInfo(context);
                        writer = new FileWriter(resourcePath, false);
                        writer.append(updateResource.toString());
                        writer.flush();
                    }

                    // Extract resource if it is zip file
                    if (resourceNameInAssets.toLowerCase().endsWith("zip")) {
                        if (!UpdateResourceUtil.extractResource(resourcePath)) {
                            Log.e("Belmetix SDK", "Initialization failed for resource: "
                                    + resourceNameInAssets + " during extraction");
                            continue;
                        }
                    }
                    // Clears VersionHelper's cached data after a successful install so the next
                    // read reflects the new files.
                    VersionHelper.getInstance(context).resetCache();
                } else {
                    Log.e("Belmetix SDK", "Initialization failed for resource: "
                            + resourceNameInAssets);
                }

            } catch (Exception e) {
                Log.e("Belmetix SDK", "Resource initilization failed: ", e);
            } finally {
                // The writer is closed after every iteration, including failed ones, since it is
                // shared across the loop.
                UpdateResourceUtil.closeStreams(null, null, writer);
            }
        }
    }

    /**
     * This function will extract resource from jar file if it is present
     * otherwise will check from assets in case of development.
     * 
     * @param targetPath
     *            Path of resource afer copy
     * @param context
     *            application context
     * @param resource
     *            resource name
     * @return return true if resource copied from jar file or in development
     *         case copied from assets otherwise return false
     */
    private static boolean extractResourceFromJarAndCopy(String targetPath, Context context,
            String resource) {
        if (targetPath == null || context == null || resource == null) {
            throw new IllegalArgumentException("Invalid arguments to extract resource and copy");
        }

        try {

            // Lists only the top level of the assets; with nothing there the method returns false
            // and the caller falls back to copying the asset.
            String[] assets = context.getAssets().list("");
            String MainSDKFileName = "belmetix_sdk.jar";
            
            // if no resources found in assets then return
            if (assets == null || assets.length <= 0) {
                return false;
            }
            
            // Check jar is inside assets then extract resource from
            // inside jar otherwise copy resource from assets
            if (Arrays.asList(assets).contains(MainSDKFileName)) {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), 0);
                // Entry names in the APK include their folder, so the jar must be looked up with
                // its assets/ prefix.
                String sourcedir = "assets/" + MainSDKFileName;
                File tempResDir = new File(context.getFilesDir() + "/"
                        + UpdateResourceUtil.TEMP_RES_PATH);
                tempResDir.mkdirs();
                String targetUnzipDirName = context.getFilesDir() + "/"
                        + UpdateResourceUtil.TEMP_RES_PATH + "/" + MainSDKFileName;
                boolean result = extractResourceFromZipFile(ai.sourceDir, sourcedir,
                        targetUnzipDirName);
                if (result) {
                    result = extractResourceFromZipFile(targetUnzipDirName, resource, targetPath);
                }

                // The temporary jar copy is deleted whether or not the second step succeeded.
                File targetUnzipdirTempPath = new File(targetUnzipDirName);
                if (targetUnzipdirTempPath.exists()) {
                    targetUnzipdirTempPath.delete();
                }
                return result;
            } else {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), 0);
                // Without the jar in assets, the resource is looked up among the APK's own entries
                // by its full entry name.
                return extractResourceFromZipFile(ai.sourceDir, resource, targetPath);
            }

        } catch (IOException e) {
            Log.e("Belmetix SDK", "Error while getting asset files", e);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Belmetix SDK", "Error while getting package srouce file path", e);
        }
        return false;
    }

    private static boolean copyResourceFromAsset(String assetName, String filePath, Context context) {
        String[] assets = null;
        InputStream input = null;
        FileOutputStream output = null;
        boolean result = false;

        try {

            assets = context.getAssets().list("");

            // if no resources found in assets then return
            if (assets == null || assets.length <= 0) {
                return false;
            }
            // Takes the first asset whose name starts with assetName's base and ends with its
            // extension; for "AppInfo.json" that is base "AppInfo" and extension "json". assetName
            // must contain a dot, otherwise the substring call throws.
            for (String fileName : assets) {
                if (fileName.startsWith(assetName.substring(0, assetName.lastIndexOf(".")))
                        && fileName.endsWith(assetName.substring(assetName.lastIndexOf(".") + 1))) {
                    input = context.getAssets().open(fileName);
                    break;
                }
            }

            // no matching asset found
            if (input == null) {
                return false;
            }

            // The target's parent folder must already exist; initializeResources creates pflx_res
            // before calling this.
            output = new FileOutputStream(filePath);
            byte[] buf = new byte[256];
            int size;
            while ((size = input.read(buf)) > 0) {
                output.write(buf, 0, size);
            }
            output.flush();
            // Success is set only after every byte has been written and flushed, so an IOException
            // part way through leaves the result false.
            result = true;
        } catch (IOException e) {
            Log.e("Belmetix SDK", "Copying resource: " + assetName
                    + " failed from assets for dev", e);
        } finally {
            closeStreams(input, output, null);
        }

        return result;
    }

    /**
     * Copies the first non-directory entry whose full name starts with entryFile up to its last
     * dot and ends with its extension. The entry name includes any folder prefix, so
     * "assets/belmetix_sdk.jar" matches only entries under assets/. Returns false if no entry
     * matches.
     */
    private static boolean extractResourceFromZipFile(String zipFilePath, String entryFile,
            String outputZipFilePath) {
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;
        ZipEntry ze = null;
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            // loop through each file in zip file and copy to dir

            while (e.hasMoreElements()) {
                // ze is reset to null after each non-matching entry, so a null after the loop
                // means no entry matched, including when the zip is empty.
                ze = e.nextElement();
                if (!ze.isDirectory()
                        && ze.getName().startsWith(
                                entryFile.substring(0, entryFile.lastIndexOf(".")))
                        && ze.getName().endsWith(
                                entryFile.substring(entryFile.lastIndexOf(".") + 1))) {
                    break;
                }
                ze = null;
            }
            int l;
            if (ze != null) {
                is = zipFile.getInputStream(ze);
                // create an output file to be created with the correct file
                // data
                fos = new FileOutputStream(outputZipFilePath);
                byte[] buf = new byte[256];
                while ((l = is.read(buf)) > 0) {
                    fos.write(buf, 0, l);
                }
                fos.flush();
                result = true;
            } else {
                Log.e("Belmetix SDK", "Resource: " + entryFile + " was not found inside zip file: "
                        + zipFilePath);
            }
            zipFile.close();

        } catch (IOException e) {
            Log.e("Belmetix SDK", "Error while copying resource from zip file", e);
        } finally {
            closeStreams(is, fos, null);
        }
        return result;
    }
    
    /**
     * Reports a resource as current only when ResourceData holds a last-updated date for its key;
     * a missing value or any exception while reading gives false.
     */
    private static boolean checkNonVersionResource(Context context, String key) {
        boolean isFound = false;
        try {
            ResourceData data = new ResourceData(context);

            String lastUpdatedDate = data.getResourceData(key + lastUpdatedDateSuffix);

            if (lastUpdatedDate != null) {
                isFound = true;
            }
        } catch (Exception e) {
           Log.e("Belmetix SDK", "Not able to resource data file not found", e);
        }
        return isFound;
    }
    
    /**
     * Closes each non-null stream in the order input, output, writer, and logs an IOException
     * instead of passing it to the caller.
     */
    private static void closeStreams(InputStream input, FileOutputStream output, FileWriter writer) {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ioe) {
            Log.e("Belmetix SDK", "Not able to close streams", ioe);
 
        }
    }

}
