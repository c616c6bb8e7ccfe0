package com.elnotec.sdk.actions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A validity window in epoch milliseconds; a null bound leaves that side open.
 */
public final class TimeWindow
{

    Long end;
    Long start;

    public TimeWindow(JSONObject jsonobject)
        throws JSONException
    {
        try
        {
            if(!jsonobject.optString("s").equals(""))
                start = Long.valueOf(parseTime(jsonobject.getString("s")));
            else
                start = null;
            if(!jsonobject.optString("e").equals(""))
                end = Long.valueOf(parseTime(jsonobject.getString("e")));
            else
                end = null;
            return;
        }
        catch(ParseException parseexception)
        {
            // Rethrown as JSONException so Action parsing reports a single exception type.
            throw new JSONException("Couldn't parse valid time date");
        }
    }

    private static long parseTime(String s)
        throws ParseException
    {
        // Text must include milliseconds and the trailing Z, and is read as UTC.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpledateformat.parse(s).getTime();
    }
}
