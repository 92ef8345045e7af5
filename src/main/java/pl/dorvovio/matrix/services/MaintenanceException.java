/*
 * Signals maintenance mode. isMaintenanceMode throws when the response's Details value, which is
 * itself JSON text, holds a Code equal to ApplicationInMaintenanceMode.
 */
package pl.dorvovio.matrix.services;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class MaintenanceException extends Exception
{
	public static void isMaintenanceMode(String string)throws MaintenanceException
	{
		ObjectMapper mapper = new ObjectMapper();
		// Null or empty responses are treated as not in maintenance.
		if (string == null || string.isEmpty())
			return;
		try
		{
			JsonNode actualObj = mapper.readTree(string);
			String TYPE_MAINTENANCE_MODE = "ApplicationInMaintenanceMode";
			// findValue searches the whole tree and returns the first Details field found at any
			// depth.
			JsonNode serverResponseTypeNode = actualObj.findValue("Details");

			if (serverResponseTypeNode != null)
			{
				JsonNode root = mapper.readTree(serverResponseTypeNode.asText());
				JsonNode code = root.findValue("Code");
				if (code != null)
				{
					if (TYPE_MAINTENANCE_MODE.equals(code.asText()))
					{
						throw new MaintenanceException();
					}
				}
			}
		}
		catch (IOException ioe)
		{
			// Parse errors are printed and swallowed, so malformed input returns normally instead
			// of throwing.
			ioe.printStackTrace();
		}

	}
}
