/*
 * Static helpers for REST service code: checking request parameters, turning handle strings and id
 * strings into repository item handles, parsing JSON text and reading typed values from it, and
 * small bit-flag, number, UUID and URI checks. A handle string goes through
 * UIItemHandle.fromHandle, its type is looked up in the item type registry, and the handle is
 * built from UUIDs parsed from the item and state id strings.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.util.Collections2;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

public class RestUtils
{

    /**
     * Checks for the given parameter that it is set.
     */
    public static boolean isParameterSet(String parameter)
    {
        // Whitespace-only text counts as not set, e.g. "  " returns false.
        if (parameter != null && parameter.trim().length() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks for the given parameter that it is set.
     */
    public static boolean isParameterSet(Object[] array)
    {
        if (array != null && array.length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks for the given boolean parameter that it is TRUE
     */
    public static boolean isTrue(Boolean parameter)
    {
        // Null counts as false.
        if (parameter != null && parameter)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks for the given boolean parameter that it is either not set or TRUE
     */
    public static boolean isNullOrTrue(Boolean parameter)
    {
        // Only an explicit FALSE gives false; null gives true.
        if (parameter != null && !parameter)
        {
            return false;
        }
        return true;
    }

    /**
     * Takes an integer and computes it's value if it will be bounded by the min
     * and max values.
     */
    public static int bounded(int number, int min, int max)
    {
        // bounded(15, 0, 10) is 10 and bounded(-3, 0, 10) is 0; if min is greater than max the
        // result is always max.
        return Math.min(Math.max(number, min), max);
    }

    /**
     * Checks for all parameter that they are set.
     */
    public static void checkParameter(String parameter, String... rest)
    {
        // Stops at the first unset value and throws without a message; an empty rest array checks
        // only the first parameter.
        if (!isParameterSet(parameter))
        {
            throw new IllegalArgumentException();
        }
        for (String param : rest)
        {
            if (!isParameterSet(param))
            {
                throw new IllegalArgumentException();
            }
        }
    }

    public static IProjectAreaHandle getProjectArea(String projectAreaItemId) {
        if (!isParameterSet(projectAreaItemId )) {
            throw new IllegalArgumentException("No project area set");
        }
        // UUID.valueOf rejects a malformed id with IllegalArgumentException, the same failure
        // isUUID relies on.
        return (IProjectAreaHandle) createItemHandle(IProjectArea.ITEM_TYPE, projectAreaItemId);
    }



    public static IItemHandle createItemHandle(String handleValue)
    {
        IUIItemHandle<IUIItem> handle= UIItemHandle.fromHandle(handleValue);
        return createItemHandle(handle);
    }

    public static List<? extends IItemHandle> createItemHandles(String[] handles) {
        return Collections2.map(Arrays.asList(handles), new Collections2.IMapping<String, IItemHandle>(){
            public IItemHandle map(String handle)
            {
                return createItemHandle(UIItemHandle.fromHandle(handle));
            }});
    }

    public static IItemHandle createItemHandle(IUIItemHandle<?> handle)
    {
        // The item type comes from the registry by the handle type's name and namespace.
        IItemType itemType= getItemType(handle);
        return createItemHandle(itemType, handle.getItemId(), handle.getStateId());
    }


    public static IItemHandle createItemHandle(IItemType itemType, String itemId)
    {
        return createItemHandle(itemType, itemId, null);
    }

    public static IItemHandle createItemHandle(IItemType itemType, String itemIdValue, String stateIdValue)
    {
        UUID itemId= UUID.valueOf(itemIdValue);
        // A null state id gives a handle with no state.
        UUID stateId= stateIdValue != null ? UUID.valueOf(stateIdValue) : null;
        return itemType.createItemHandle(itemId, stateId);
    }




    public static String getItemId(String handleValue)
    {
        return UIItemHandle.fromHandle(handleValue).getItemId();
    }

    public static String getItemIdSegment(String handleValue, int segment)
    {
        String itemId= getItemId(handleValue);
        return new CombinedIdentifier(itemId).newFrom(segment);
    }


    public static boolean contains(String[] array, String value)
    {
        for (String string : array)
        {
            // A null value throws NullPointerException; null entries in the array are simply
            // skipped as non-matching.
            if (value.equals(string))
                return true;
        }
        return false;
    }

    /**
     * identifiers and values are parallel arrays; the first matching identifier wins, and a values
     * array shorter than the match index throws ArrayIndexOutOfBoundsException.
     */
    public static String findValue(String identifier, String[] identifiers, String[] values)
    {
        for (int i= 0; i < identifiers.length; i++)
        {
            if (identifier.equals(identifiers[i]))
            {
                return values[i];
            }
        }
        return null;
    }



    public static JSONObject getObject(String jsonValue)
    {
        try
        {
            return JSONObject.parse(new StringReader(jsonValue));
        }
        catch (IOException e)
        {
            // Read failures give null, so callers must check for null rather than catch.
            return null;
        }
    }

    public static JSONArray getArray(String jsonValue)
    {
        try
        {
            return JSONArray.parse(new StringReader(jsonValue));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static Long getLong(JSONObject object, String key)
    {
        Object value= object.get(key);

        if (value == null)
        {
            return null;
        }
        else if (value instanceof Long)
        {
            return (Long) value;
        }
        else
        {
            // Other types are parsed from their text: Integer 5 gives 5L and "42" gives 42L, but
            // Double 4.0 prints as "4.0" and throws NumberFormatException.
            return Long.parseLong(value.toString());
        }


    }

    public static String getString(JSONObject object, String key)
    {
        Object value= object.get(key);

        if (value == null)
        {
            return null;
        }

        return value.toString();
    }



    public static boolean isSet(int flags, int bit)
    {
        // isSet(6, 2) is true and isSet(6, 1) is false; a bit of 0 is never set.
        return (flags & bit) != 0;
    }


    public static String createRelativeLocationURL(Location location)
    {
        try
        {
            // just cut away the host / port information
            URI absolute= location.toAbsoluteUri();
            // Drops scheme, host and port and keeps path, query and fragment; the decoded parts
            // are quoted again by this constructor.
            URI relative= new URI(null, null, absolute.getPath(), absolute.getQuery(), absolute.getFragment());
            return relative.toString();
        }
        catch (URISyntaxException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isInteger(String value)
    {
        try
        {
            // null and empty text also throw NumberFormatException here, so both give false.
            Integer.parseInt(value);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static boolean isUUID(String value)
    {
        try
        {
            // Only IllegalArgumentException is treated as "not a UUID"; other exceptions
            // propagate.
            UUID.valueOf(value);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }


    public static IItemType getItemType(IUIItemHandle<?> handle)
    {
        ItemType type= handle.getType();
        IItemType itemType= IItemType.IRegistry.INSTANCE.getItemType(type.getName(), type.getNamespace());
        return itemType;
    }


}
