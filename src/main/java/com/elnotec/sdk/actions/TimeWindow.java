/*
 * Turns one valid_times entry with optional s and e strings into epoch-millisecond bounds. An
 * absent or empty side is left null, which Action.canFire treats as open.
 */
package com.elnotec.sdk.actions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeWindow
{

    Long end;
    Long start;

    public TimeWindow(JSONObject json)
        throws JSONException
    {
        try
        {
            if(!json.optString("s").equals(""))
                start = Long.valueOf(parseTime(json.getString("s")));
            else
                start = null;
            if(!json.optString("e").equals(""))
                end = Long.valueOf(parseTime(json.getString("e")));
            else
                end = null;
            return;
        }
        catch(ParseException parseexception)
        {
            // Wrapping the ParseException lets it reach callers that only catch JSONException,
            // such as the valid_times loop in Action.parse and the syncActions handlers above it.
            throw new JSONException("Couldn't parse valid time date");
        }
    }

    private static long parseTime(String text)
        throws ParseException
    {
        // Text must include milliseconds and the trailing Z, and is read as UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text).getTime();
    }
}
