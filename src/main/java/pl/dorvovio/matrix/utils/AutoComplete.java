/*
 * Stores per-category autocomplete history (logins, locals, servers, ports) as one "::"-joined
 * string per key in an obscured private preferences file named AUTO_COMPLETE. getSet returns that
 * raw string and putToSet appends new entries to it.
 */
package pl.dorvovio.matrix.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;

public class AutoComplete {
	private static String autoComplete="AUTO_COMPLETE";
	public static String LoginsCollections="Logins";
	public static String LocalsCollections="Locals";
	public static String ServersCollections="Servers";
	public static String PortsCollections="Ports";

	private Activity activity=null;
	private SharedPreferences autoCompletePreferences=null;

	public AutoComplete(Activity activity){
		this.activity=activity;
		autoCompletePreferences = new ObscuredSharedPreferences(this.activity, this.activity.getSharedPreferences(autoComplete, Activity.MODE_PRIVATE)); 
	}

	public String getSet(String datatype){
		return autoCompletePreferences.getString(datatype, "");
	}
	/**
	 * Example: with "a" stored, putting "b" writes "a::b", and putting "a" again writes nothing.
	 * With nothing stored, "" splits into one empty entry, so a first value x is saved as "::x".
	 */
	public void putToSet(String datatype, String value){
		String stringSet=autoCompletePreferences.getString(datatype, "");
		String[]table=stringSet.split("::");
		Set <String> set= new HashSet<String>(Arrays.asList(table));
		if (!set.contains(value)){
			SharedPreferences.Editor edit = autoCompletePreferences.edit();
			edit.putString(datatype, stringSet+"::"+value);
			edit.commit();
		}
	}
}
