/*
 * Holds session search criteria and converts them to and from a flat JSON object. The criteria are
 * an ID, start and end times, and lists of participant and resource names. A new instance gets a
 * random UUID as its ID, two empty lists, and start and end left at 0; -1 is the value the setters
 * use for "ignore" or null. toJSON writes both lists as semicolon-joined strings, and fromJSON
 * splits them back on ";". fromJSON updates fields in place: start and end change only when their
 * keys are present, while the ID and both lists are always reassigned.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PsSessionSearch
    {

    /**
     * Set to a random UUID on construction; setID or fromJSON can replace it.
     */
    private String id;
    /**
     * Epoch milliseconds. Both start and end are 0 until set, and -1 means the bound is ignored.
     */
    private long start;
    private long end;
    /**
     * The list reference is shared with callers, since the list getter returns it and the list
     * setter stores the argument, so outside changes to it change this search.
     */
    private List<String> participants;
    private List<String> resources;

    /**
     * These names are used by both toJSON and fromJSON, so renaming one changes the JSON format in
     * both directions.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_PARTICIPANTS = "participants";
    public static final String KEY_RESOURCES = "resources";

    /**
     * Create an empty search parameters block
     */
    public PsSessionSearch()
        {
        id = UUID.randomUUID().toString();
        participants = new ArrayList<>();
        resources = new ArrayList<>();
        }

    /**
     * Get the unique session search ID
     *
     * @return ID string
     */
    public String getID() { return id; }

    /**
     * Set the unique session search ID
     *
     * @param v ID string
     */
    public void setID( String v ) { id = v; }


    /**
     * Get the search start time (epoch)
     *
     * @return Start time (ms, epoch)
     */
    public long getStart() { return start; }

    /**
     * Set the search start time (epoch)
     *
     * @param v Time (ms, epoch) or -1 to ignore
     */
    public void setStart( long v ) { start = v; }

    /**
     * Overload to allow null assignment
     *
     * @param v Start time (null is -1)
     */
    public void setStart( Long v )
        {
        // A null Long maps to -1, the same "ignore" value the primitive overload accepts.
        // Otherwise the value is unboxed.
        if( v == null ) start = -1;
        else start = v;
        }

    /**
     * Get the search end time (epoch)
     *
     * @return End time (ms, epoch)
     */
    public long getEnd() { return end; }

    /**
     * Set the search end time (epoch)
     *
     * @param v Time (ms, epoch) or -1 to ignore
     */
    public void setEnd( long v ) { end = v; }

    /**
     * Overload to allow null assignment
     *
     * @param v End time (null is -1)
     */
    public void setEnd( Long v )
        {
        // This mirrors setStart(Long): null becomes -1.
        if( v == null ) end = -1;
        else end = v;
        }

    /**
     * Get participant names associated with the session
     *
     * @return Participant names
     */
    public List<String> getParticipants() { return participants; }

    /**
     * Get the participants as a formatted string
     *
     * @param sep Separator string to use between list members (if null then uses semi-colons)
     * @return Fully formatted string with names separated
     */
    public String getParticipants( String sep )
        {
        // A null separator defaults to ";", the same separator toJSON and fromJSON use, so output
        // from this call can be fed back through the string setter.
        if( sep == null ) sep = ";";
        return CsFormat.strFromList( participants, sep );
        }

    /**
     * Set the participants associated with the session
     *
     * @param v Participant names
     */
    public void setParticipants( List<String> v ) { participants = v; }

    /**
     * Set the participants associated with the session from a formatted string list
     *
     * @param v   Formatted string with names separated by separator substring
     * @param sep Separator string used between list members
     */
    public void setParticipants( String v, String sep ) { participants = CsFormat.listFromStr( v, sep, false ); }

    /**
     * Get resource names associated with the session
     *
     * @return Resource names
     */
    public List<String> getResources() { return resources; }

    /**
     * Get the resources as a formatted string
     *
     * @param sep Separator string to use between list members (if null then uses semi-colons)
     * @return Fully formatted string with names separated
     */
    public String getResources( String sep )
        {
        // The default follows the same rule as getParticipants(String), so a null separator gives
        // ";".
        if( sep == null ) sep = ";";
        return CsFormat.strFromList( resources, sep );
        }

    /**
     * Set the resources associated with the session
     *
     * @param v Resource names
     */
    public void setResources( List<String> v ) { resources = v; }

    /**
     * Set the resources associated with the session from a formatted string list
     *
     * @param v   Formatted string with names separated by separator substring
     * @param sep Separator string used between list members
     */
    public void setResources( String v, String sep ) { resources = CsFormat.listFromStr( v, sep, false ); }


    /**
     * Make an equivalent JSON-format string
     *
     * @return JSON-format string literal
     */
    public String toJSON()
        {
        JSONObject obj = new JSONObject();
        obj.put( KEY_ID, getID() );
        // Start and end are written as numbers, while both lists are flattened into one
        // ";"-separated string each rather than a JSON array.
        obj.put( KEY_START, getStart() );
        obj.put( KEY_END, getEnd() );
        obj.put( KEY_PARTICIPANTS, getParticipants(";") );
        obj.put( KEY_RESOURCES, getResources(";") );
        return obj.toJSONString();
        }

    /**
     * Parse a JSON-format string into the internal search parameters
     *
     * @param s JSON doc string
     * @return True if parsed OK, false on any error
     */
    public boolean fromJSON( String s )
        {
        try
            {
            // parseStrict throws on malformed text, and the cast throws if the top level is not an
            // object. Both cases reach the catch and return false.
            JSONObject obj = (JSONObject)JSONValue.parseStrict( s );

            // The ID is reassigned even when the key is absent.
            setID( CsFormat.ifNull( (String)obj.get( KEY_ID ), null ) );

            Object os = obj.get( KEY_START );
            // Start and end are updated only when their keys exist, so omitting them keeps the
            // current values. -1 is passed as the fallback for conversion.
            if( os != null ) setStart( CsFormat.longFromObject( os, -1L ) );
            Object oe = obj.get( KEY_END );
            if( oe != null ) setEnd( CsFormat.longFromObject( oe, -1L ) );

            // A missing list key becomes "" before splitting. A non-string value makes the cast
            // throw instead.
            setParticipants( CsFormat.ifNull( (String)obj.get( KEY_PARTICIPANTS ), "" ), ";" );
            setResources( CsFormat.ifNull( (String)obj.get( KEY_RESOURCES ), "" ), ";" );
            // Fields are assigned one by one, so a failure partway through returns false but
            // leaves the fields set before it already changed.
            return true;
            }
        catch( Exception e )
            {
            return false;
            }
        }
    }
