/*
 * Finds a server host and port published in a DNS TXT record. The constructor reads the integer
 * "version_mode" from the app's manifest meta-data and picks one of three fixed subdomain labels
 * for it. It queries TXT records for "<label>.<domain>" and Base64-decodes each record.
 * JsonDnsParser then turns the decoded text into a "server:port" string that is split into the two
 * fields. Any failure is printed and leaves server and port as they were, null if nothing was
 * parsed.
 */
package pl.dorvovio.matrix.io.net;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Type;

import pl.dorvovio.matrix.json.JsonDnsParser;

public class DNSLookup {
	private static final String SUBDOMAIN_BETA = "e15b9a33-da87-422e-a92e-de0a2668b15d";
	private static final String SUBDOMAIN_RELEASE = "be124e50-8f2a-4619-a477-9705e361a3c3";
	private static final String SUBDOMAIN_CONT = "71749b7b-817d-4f3f-b9f2-42b26ec1639a";

	private String domain;

	private String server;
	private String port;

	public DNSLookup(Application context, String domain) {
		init(context, domain);
	}

	private void init(Application context, String domain) {
		this.domain = domain;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// A missing "version_mode" key makes toString throw. The catch below absorbs it, and
			// no lookup is made.
			int versionMode = Integer.parseInt(bundle.get("version_mode").toString());
			Record[] records;
			// Modes 1 and 2 select their own labels; any other number falls to the third label.
			switch (versionMode) {
			case 1:
				records = new Lookup(SUBDOMAIN_BETA + "." + domain, Type.TXT).run();
				break;
			case 2:
				records = new Lookup(SUBDOMAIN_RELEASE + "." + domain, Type.TXT).run();
				break;
			default:
				records = new Lookup(SUBDOMAIN_CONT + "." + domain, Type.TXT).run();
				break;
			}

			if (records != null) {
				// With several records, each parsed one overwrites server and port, so the last
				// record wins.
				for (Record r : records) {
					// rdataToString returns the TXT text inside quotes, so the quotes are
					// stripped. All "=" characters are also removed before decoding.
					String base64String = r.rdataToString().replaceAll("\"", "").replaceAll("=", "");
					String decoded = new String(Base64.decode(base64String.trim(), Base64.DEFAULT));
					parse(decoded);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getDomain() {
		return domain;
	}

	public String getServer() {
		return server;
	}

	public String getPort() {
		return port;
	}

	private void parse(String decoded) {
		JsonDnsParser parser = new JsonDnsParser();

		// A result without ":" throws at params[1] after server has been set. init catches it, so
		// server holds the whole string and port stays unchanged.
		String[] params = parser.parse(decoded).split(":");
		server = params[0];
		port = params[1];
	}

}
