/*
 * Wraps the push-channel server calls of the app on top of the base Conn helpers. Every call
 * builds a URL from getServerUrl, a path, and the URL-encoded device id from device(). Network or
 * parse failures never leave these methods: list calls give null, yes/no calls give false, and the
 * registration flag on a PushChannel changes only after the server reports success.
 */
package hu.jalmetra.rfmlib;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls of the app to the push-channel server (the content server's address, Prefs.getServerUrl):
 * "push/channels?device=" the channels with this device's registration, "push/register" and
 * "push/unregister" (?channel=&device=&lang=), "push/contest?offer=&device=" contest entry,
 * "push/game?event=&device=" game sign-up. The device is MyApplicationContext.getDeviceId_2().
 */
public class MyConn extends Conn
{
	private static final String TAG = "MyConn";

	private static String device()
	{
		// The device id goes through enc before it is put into a query string.
		return enc(MyApplicationContext.getDeviceId_2());
	}

	/** The push channels, null when the server cannot be reached. */
	public static List<PushChannel> getAllPushChannels()
	{
		try
		{
			String json = getString(getServerUrl() + "push/channels?device=" + device());
			// A TypeToken carries the element type that erasure would otherwise lose, so Gson
			// builds PushChannel objects. Any failure, parsing included, ends in the catch and
			// gives null.
			return new Gson().fromJson(json, new TypeToken<ArrayList<PushChannel>>() {}.getType());
		}
		catch (Exception e)
		{
			Log.e(TAG, "getAllPushChannels", e);
			return null;
		}
	}

	public static boolean registerToChannel(PushChannel channel, String lang)
	{
		// The local flag is set only after the server confirms, so on failure the object keeps its
		// earlier state.
		boolean ok = success("push/register?channel=" + channel.getId() + "&device=" + device() + "&lang=" + enc(lang));
		if (ok)
			channel.setRegistered(true);
		return ok;
	}

	public static boolean unRegisterToChannel(PushChannel channel, String lang)
	{
		boolean ok = success("push/unregister?channel=" + channel.getId() + "&device=" + device() + "&lang=" + enc(lang));
		if (ok)
			channel.setRegistered(false);
		return ok;
	}

	/** Enters this device in the offer's contest; false when refused or unreachable. */
	public static boolean enterContest(int offerId)
	{
		return success("push/contest?offer=" + offerId + "&device=" + device());
	}

	/** Signs this device up for the game event: "1" = signed up, "0" = refused, null when unreachable. */
	public static String applyForGame(String eventId)
	{
		try
		{
			// trim removes surrounding whitespace, so a reply of "1" followed by a newline still
			// compares as "1".
			return getString(getServerUrl() + "push/game?event=" + enc(eventId) + "&device=" + device()).trim();
		}
		catch (Exception e)
		{
			Log.e(TAG, "applyForGame", e);
			return null;
		}
	}

	private static boolean success(String call)
	{
		try
		{
			// The reply must be a JSON object with a boolean "success". A missing key gives null
			// here, and the resulting exception is caught and turns into false, as does a reply
			// that is not an object.
			return JsonParser.parseString(getString(getServerUrl() + call)).getAsJsonObject().get("success").getAsBoolean();
		}
		catch (Exception e)
		{
			Log.e(TAG, call, e);
			return false;
		}
	}
}
