/*
 * Turns an exception into a JSON string holding one error message, using the AnalyticsException
 * number or 0 for any other exception.
 */
package com.sap.xsahaa.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sap.xsahaa.exception.AnalyticsException;

public class JsonErrorFormatter
{
	public String generateErrorMessage(Exception e)
	{
		if (e instanceof AnalyticsException ae) {
			return generateErrorJson(ae.getNumber(), ae.getMessage());
		} else {
			return generateErrorJson(0, e.getMessage());
		}
	}

	private String generateErrorJson(int number, String text)
	{
		JsonObject root = new JsonObject();
		
		JsonArray messages = new JsonArray();
		
		JsonObject message = new JsonObject();
		message.addProperty("Type", 2);	// type 2 means it's an error message
		message.addProperty("Number", number);
		message.addProperty("Text", text);
		
		messages.add(message);
		
		root.add("Messages", messages);
		// The result is compact JSON, for example
		// {"Messages":[{"Type":2,"Number":0,"Text":"..."}]} for a plain exception.
		return root.toString();
	}
}
