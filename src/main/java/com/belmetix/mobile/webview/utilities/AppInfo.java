package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Descendant of {@link org.json.JSONObject} that handles creation of AppInfo objects.
 * <p>
 * This class extends JSONOBject and is used to parse the JSON file embedded as an asset.
 */
@SuppressWarnings("serial")
public class AppInfo extends JSONObject {
	private static final String AppInfoFileName = "AppInfo.json";

	/**
	 * Sorts fields by "order" ascending, and breaks ties by displayName ignoring case, a missing
	 * displayName counting as empty. If order itself could not be read, the comparison returns 0.
	 */
	private static final Comparator<JSONObject> fieldsComparator = new Comparator<JSONObject>() {
		public int compare(JSONObject field1, JSONObject field2) {
			int c = 0;
			try {
				int order1 = field1.getInt("order");
				int order2 = field2.getInt("order");
				c = order1 - order2;
				if (c == 0) {
					c = field1.optString("displayName").compareToIgnoreCase(
							field2.optString("displayName"));
				}
			} catch (JSONException e) {
				Log.e("Belmetix SDK", "Error sorting fields", e);
			}
			return c;
		}
	};

	/**
	 * If there is an asset called "AppInfo.json", and it's parseable, this will parse and return it.
	 * @param c is the calling {@link Context}.
	 * @return an AppInfo object, parsed from the embedded resource. If there was a problem, the AppInfo object will be empty.
	 */
	public static AppInfo createAppInfo(Context c) {
		return createAppInfo(c, AppInfoFileName);
	}

	/**
	 * This method wraps the process of creating AppInfo objects.
	 * <p>
	 * The AppInfo class extends the JSONObject class and is a JSON representation of the registration fields of the Belmetix API.
	 * This function opens the asset with path named by fileName. It reads the contents of the file into a String and calls the constructor on class AppInfo.
	 * The file specified is usually "AppInfo.json", but other assets can be supplied.
	 * @param c is the calling {@link Context}.
	 * @param fileName is a String holding the name of the asset that contains archived registration fields.
	 * @return an AppInfo object by parsing the asset with the supplied path name.
	 */
	public static AppInfo createAppInfo(Context c, String fileName) {
		// Starts as an empty object, so an I/O or parse failure still returns a usable, empty
		// AppInfo instead of null.
		AppInfo result = new AppInfo();
		try {
			AssetManager assets = c.getAssets();
			InputStream is = assets.open(fileName);
			String content = PackageHelper.convertStreamToString(is);
			result = new AppInfo(content);
			
			// With no registrationFields or no postal code field, the parsed file is returned
			// unchanged.
			if (result.getRegistrationFields() == null) return result;
						
			JSONObject registrationFields = result.getRegistrationFields();
			String postalCodeFieldName = result.getPostalCodeFieldName();
			String countryFieldName = result.getCountryFieldName();
			
			//bail out if we have no postal code field
			if (postalCodeFieldName == null) return result;
			
			JSONObject countryField;
			// When no country field exists, one is added under the key "country" and shares the
			// postal code field's order, so the comparator then sorts the pair by displayName.
			if (countryFieldName == null) {
				countryField = new JSONObject();
				registrationFields.put("country", countryField);
				
				countryField.put("displayName", "Country");
				countryField.put("type", "select");
				countryField.put("fieldType", "country");
				countryField.put("order", registrationFields.getJSONObject(postalCodeFieldName).getInt("order"));
			} else countryField =  registrationFields.getJSONObject(countryFieldName);
			
			String optionType = null;
			try {
				optionType = countryField.getString("optionType");
			} catch (JSONException e) {
				Log.i("Belmetix SDK", "Field optionType is not present in json");
			}

			// A country field is given optionType "country" only when it has none of its own.
			if (optionType == null) {
				countryField.put("optionType", "country");
			}
			
			JSONArray validations = registrationFields.getJSONObject(postalCodeFieldName).getJSONArray("validations");
			ArrayList<String> postalcodeValidations = new ArrayList<String>();
			
			// The postal validations are rebuilt as follows: "required" also makes the country
			// field required with a country check, and "uspostalcode" is renamed to "postalcode".
			// For example, ["required","uspostalcode"] becomes ["required","postalcode"].
			for (int i=0; i<validations.length(); i++) {
				String validation = validations.get(i).toString();
				if (validation.equals("required")) {
					countryField.put("validations", new JSONArray(Arrays.asList("required", "country")));
					postalcodeValidations.add(validation);
				} else if (validation.equals("uspostalcode")) {
					postalcodeValidations.add("postalcode");
				} else postalcodeValidations.add(validation);
			}
			
			// This replaces the original array, so after loading, the "uspostalcode" validation
			// never appears on the postal code field.
			registrationFields.getJSONObject(postalCodeFieldName).put("validations", new JSONArray(postalcodeValidations));
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Error loading AppInfo file", e);
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error parsing AppInfo", e);
		}
		return result;
	}
	
	/**
	 * Finds the field that contains the matching properties.
	 * @param order the requested order of the field.
	 * @return a JSONObject containing the properties of the requested field.
	 */
	public JSONObject findOrderedField(int order) {
		// Returns the first field whose order matches; fields that are not objects or have no
		// order are skipped. Key iteration order is whatever JSONObject provides.
		JSONObject fields = getRegistrationFields();
		if (fields == null) return null;
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			String key = it.next();
			JSONObject field;
			try {
				field = fields.getJSONObject(key);
			} catch (JSONException je) {
				Log.e("Belmetix SDK", "Error reading JSON", je);
				continue;
			}
			int fieldOrder;
			try {
				fieldOrder = field.getInt("order");
			} catch (JSONException je) {
				Log.e("Belmetix SDK", "Error reading JSON", je);
				continue;
			}
			if (order == fieldOrder)
				return field;
		}
		return null;
	}
	
	
	/**
	 * Finds the country field name.
	 * We identify a Country field by either the specified field type (fieldType) or an explicit validation,
	 * or by finally searching for the string 'country' in the field names.
	 * @return the field name for the Country field in the form (Country).
	 */
	public String getCountryFieldName() {
		JSONObject registrationFields = getRegistrationFields();
		if (registrationFields == null) return null;
		
		try {
			// The first pass matches fieldType "country" or a "country" validation (ignoring
			// case); only if nothing matches does the second pass fall back to any key containing
			// "country".
			for (Iterator<?> iter  = registrationFields.keys(); iter.hasNext();) {
				String fieldName = (String) iter.next();
	
				JSONObject field = registrationFields.getJSONObject(fieldName);
				if (field.has("fieldType") && field.get("fieldType").equals("country")) {
					return fieldName;
				} else if (field.has("validations") && field.getJSONArray("validations").length() > 0) {
					JSONArray validations = field.getJSONArray("validations");
					for (int i = 0; i < validations.length(); i++) {
						if ("country".equalsIgnoreCase(validations.get(i).toString())) {
							return fieldName;
						}
					}
				}
			}
			
			for (Iterator<?> iter  = registrationFields.keys(); iter.hasNext();) {
				String fieldName = (String) iter.next();
				if (fieldName != null && fieldName.toLowerCase().contains("country")) {
					return fieldName;
				}
			}
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error getting country field name from registration fields");
		}

		return null;
	}
	
	/**
	 * @param fieldName the name of the requested field.
	 * @return a String holding the display name of the field.
	 */
	public String getDisplayNameForFieldNamed(String fieldName) {
		// getField may return null, and then so does this.
		JSONObject result = getField(fieldName);
		if (result == null) return null;
		try {
			return result.getString("displayName");
		} catch (JSONException je) {
			Log.e("Belmetix SDK", "Error reading JSON", je);
			return null;
		}
	}
	
	/**
	 * Gets the JSONObject that contains all fields for the field named fieldName.
	 * @param fieldName is a String holding the name of the requested field.
	 * @return a JSONObject containing all fields for the field named fieldName.
	 */
	public JSONObject getField(String fieldName) {
		// If registrationFields is missing, this returns null.
		JSONObject fields = getRegistrationFields();
		if (fields == null) return null;
		try {
			return fields.getJSONObject(fieldName);
		} catch (JSONException je) {
			Log.e("Belmetix SDK", "Error reading JSON", je);
		}
		return null;
	}
	
	/**
	 * @return the number of fields in the list of fields.
	 */
	public int getFieldCount() {
		JSONObject fields = getRegistrationFields();
		return fields != null ? fields.length() : 0;
	}
	
	/**
	 * Gets the field name of the object who has the specified order 
	 * @param order is an int specifying the ordered location of the field.
	 * @return a String holding the name of the field.
	 */
	public String getNameOfOrderedField(int order) {
		JSONObject fields = getRegistrationFields();
		if (fields == null) return null;
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			String key = it.next();
			JSONObject field;
			try {
				field = fields.getJSONObject(key);
			} catch (JSONException je) {
				Log.e("Belmetix SDK", "Error reading JSON", je);
				continue;
			}
			int fieldOrder;
			try {
				fieldOrder = field.getInt("order");
			} catch (JSONException je) {
				Log.e("Belmetix SDK", "Error reading JSON", je);
				continue;
			}
			if (order == fieldOrder)
				return key;
		}
		return null;
	}
	
	/**
	 * @param key is a String holding the specified offer.
	 * @return a String holding the offer.
	 */
	public String getOfferString(String key) {
		JSONObject offer = getRegistrationOffer();
		if (offer == null) return null;
		try {
			return offer.getString(key);
		} catch (JSONException je) {
			Log.e("Belmetix SDK", "Error reading JSON", je);
			return null;
		}
	}
	/**
	 * @return the ordered list of field names
	 */
	public Collection<String> getOrderedFieldNames() {
		// Because the TreeMap uses fieldsComparator as its key equality, two fields with the same
		// order and displayName collapse into one entry, and only the last key read is kept.
		TreeMap<JSONObject, String> result = new TreeMap<JSONObject, String>(fieldsComparator);
		JSONObject fields = getRegistrationFields();
		if (fields != null) {
			for (Iterator<String> it = fields.keys(); it.hasNext();) {
				try {
					String key = it.next();
					result.put(fields.getJSONObject(key), key);				
				} catch (JSONException je) {
					Log.e("Belmetix SDK", "Error reading JSON", je);
				}
			}
		}
		return result.values();
	}
	
	/**
	 * @return an int matching the pid key through the getInt("pid").
	 */
	public Integer getPid() {
			try {
				return this.getInt("pid");
			} catch (JSONException je) {
				Log.e("Belmetix SDK", "Error reading JSON", je);
			}
			// A missing or non-integer pid yields 0.
			return 0;
	}

	/**
	 * Gets the postal code field name.
	 * We identify a postal code field by either the specified field type (fieldType) or an explicit validation.
	 * @return the field name for the postal code field in the form (Postal Code) or (Zip, Postal Code, etc).
	 * This will work for US and international field names.
	 */
	public String getPostalCodeFieldName() {
		JSONObject registrationFields = getRegistrationFields();
		if (registrationFields == null) return null;
		
		try {
			// Only the first field found is returned, matched by fieldType "postalcode" or by a
			// "uspostalcode"/"postalcode" validation ignoring case; there is no name-based
			// fallback.
			for (Iterator<?> iter  = registrationFields.keys(); iter.hasNext();) {
				String fieldName = (String) iter.next();
	
				JSONObject field = registrationFields.getJSONObject(fieldName);
				if (field.has("fieldType") && field.get("fieldType").equals("postalcode")) {
					return fieldName;
				}
				else if (field.has("validations") && field.getJSONArray("validations").length() > 0) {
					JSONArray validations = field.getJSONArray("validations");
					for (int i = 0; i < validations.length(); i++) {
						if ("uspostalcode".equalsIgnoreCase(validations.get(i).toString())) {
							return fieldName;
						}
						if ("postalcode".equalsIgnoreCase(validations.get(i).toString())) {
							return fieldName;
						}						
					}
				}
			}
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error getting postal code field name from registration fields");
		}

		return null;
	}
	
	/**
	 * @return the JSONObject corresponding to the key of registrationFields.
	 */
	public JSONObject getRegistrationFields() {
		try {
			return this.getJSONObject("registrationFields");
		} catch (JSONException je) {
			Log.e("Belmetix SDK", "Error reading JSON", je);
			return null;
		}
	}
	
	/**
	 * @return the JSONObject corresponding to the key of registrationOffer.
	 */
	public JSONObject getRegistrationOffer() {
		try {
			return this.getJSONObject("registrationOffer");
		} catch (JSONException je) {
			Log.e("Belmetix SDK", "Error reading JSON", je);
		}
		return null;
	}
	
	/**
	 * Constructor intended for use by the createAppInfo method.
	 */
	public AppInfo() {}
	
	/**
	 * Constructor that takes an input json string and calls the same method from the superclass, JSONObject.
	 * @param json the string representation of the JSON object to create.
	 * @throws JSONException if the json String cannot create the object.
	 */
	public AppInfo(String json) throws JSONException {
		super(json);
	}
	
	/**
	 * @return the String corresponding to the key of subSourceId through the getString("subSourceId").
	 */
	public String getSubSourceId() {
		try {
			return this.getString("subSourceId");
		} catch (JSONException je) {
			Log.e("Belmetix SDK", "Error reading JSON", je);
			return null;
		}
	}
	/**
	 * Returns the validations of a field specified by fieldName.
	 * @param fieldName the name of the specified field.
	 * @return a String array holding the validations for a field.
	 */
	public String[] getValidationsForFieldNamed(String fieldName) {
		JSONObject field = getField(fieldName);
		if (field == null) return new String[0];
		try {
			// A field without validations, or a missing field, yields an empty array.
			JSONArray validations = field.getJSONArray("validations");
			String [] results = new String[validations.length()];
			for (int i = 0; i < validations.length(); i++)
				results[i] = validations.getString(i);
			return results;
		} catch (JSONException je) {
			Log.e("Belmetix SDK", "Error reading JSON", je);
		}

		return new String[0];
	}
}
