/*
 * Parses a session control string into a CsProperties set and gives typed access to three keys it
 * manages: session media, a mouse/key emulation ACL, and session keys. The constructor calls
 * fromString, which does the parsing, and toString turns the properties back into a string. The
 * key-specific getters and setters all go through getValue and setValue. When the control string
 * was null, props stays null, so getters return their defaults, setValue returns false, and
 * toString and toXML return null. The ACL and key lists are stored as single semicolon-delimited
 * strings and are split into lists only when read.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed props, not the raw controlParams string, are the source of every value read or
 * written here. Only fromString and toString assign controlParams.
 */
public class PsSessionControl
    {
    /**
     * Raw data for the control string (unparsed)
     */
    private String controlParams;
    /**
     * Session properties
     */
    private CsProperties props;

    /* Cumulus session properties recognised and managed */
    private static final String CONTROLPROP_SESSIONMEDIA = "SessoinMedia";
    /**
     * These key strings are the exact property names looked up in props, so changing one stops
     * existing control strings from matching.
     */
    private static final String CONTROLPROP_MOUSEKEYACL = "MouseKeyACL";
    private static final String CONTROLPROP_SESSIONKEYS = "SessionKeys";

    /**
     * Construct from control params string
     *
     * @param controlParams Session control (props) string
     */
    public PsSessionControl( String controlParams )
        {
        // Construction and later re-parsing share one path, so both behave the same way on null
        // input.
        fromString( controlParams );
        }

    /**
     * Construct from control params string (same as constructor)
     *
     * @param controlParams Session control (props) string
     */
    public void fromString( String controlParams )
        {
        this.controlParams = controlParams;
        // Setting props to null first means a later null string drops any earlier parsed
        // properties instead of leaving them in place.
        props = null;
        if( controlParams != null )
            {
            // A new CsProperties is built on each call, so re-parsing replaces earlier values
            // rather than merging with them.
            props = new CsProperties();
            props.fromString( controlParams );
            }
        }

    /**
     * Convert to session control params string
     *
     * @return Session params string
     */
    @Override
    public String toString()
        {
        // The string is rebuilt from props on each call, so changes made through setValue show up
        // here, and the cached controlParams is overwritten. With no props the null string given
        // is returned.
        if( props == null ) return controlParams;
        controlParams = props.toString();
        return controlParams;
        }

    public String toXML( boolean noDocHeaders )
        {
        return props == null ? null : props.toXML( noDocHeaders );
        }

    /**
     * Get all control properties as a single class
     *
     * @return Properties
     */
    public CsProperties getProps()
        {
        return props;
        }

    /**
     * Get a value from internal properties
     *
     * @param key Value key
     * @param def Default
     * @return Value
     */
    public String getValue( String key, String def )
        {
        // A null key returns the default without consulting props at all.
        if( props == null || key == null ) return def;
        return props.getValue( key, def );
        }

    /**
     * Set a value in the internal properties
     *
     * @param key Key
     * @param v   Value
     * @return True if set OK, false if fault encountered (likely no properties set)
     */
    public boolean setValue( String key, String v )
        {
        // False covers only a missing props or a null key. Once it delegates, the method returns
        // true regardless of what the property set does with the value.
        if( props == null || key == null ) return false;
        props.setValue( key, v );
        return true;
        }

    /**
     * Get the session media descriptor (for Cumulus) or null if not set or invalid.<br>
     *
     * @return Session media string or null
     */
    public String getSessionMedia()
        {
        // A null default makes an unset key, or a missing props, come back as null.
        return getValue( CONTROLPROP_SESSIONMEDIA, null );
        }

    /**
     * Set the session media descriptor (for Cumulus)
     *
     * @param v Session media string
     * @return True if set OK, false if fault encountered (likely no properties set)
     */
    public boolean setSessionMedia( String v )
        {
        return setValue( CONTROLPROP_SESSIONMEDIA, v );
        }

    /**
     * Get the current mouse/key action ACL list (emulate users that are allowed to get/set mouse/key ACL via Cumulus)
     *
     * @return ACL participant list
     */
    public List<String> getKeyMouseACL()
        {
        String v = getValue( CONTROLPROP_MOUSEKEYACL, null );
        // A fresh empty list is returned when the value is unset, so callers never get null. For
        // example, "alice;bob" splits on ";" into two entries.
        if( v == null ) return new ArrayList<String>();
        return( CsFormat.listFromStr( v, ";", false ) );
        }

    /**
     * Return the mouse/key emulation ACl string
     *
     * @return ACl property string (single delimited)
     */
    public String strKeyMouseACL()
        {
        // The empty-string default gives callers "" rather than null when the ACL is unset.
        return getValue( CONTROLPROP_MOUSEKEYACL, "" );
        }

    /**
     * Set all participants that are allowed to emulate mouse/key actions
     *
     * @param acl ACL list delimited string (e.g. participant1;participant2;...) or null to clear
     */
    public void setKeyMouseACL( String acl )
        {
        // A null argument is stored as an empty value rather than removing the key. The boolean
        // from setValue is discarded, so with no props this call does nothing and reports nothing.
        if( acl == null ) acl = "";
        setValue( CONTROLPROP_MOUSEKEYACL, acl );
        }

    /**
     * Get all session keys set
     *
     * @return List of session keys set
     */
    public List<String> getSessionKeys()
        {
        String v = getValue( CONTROLPROP_SESSIONKEYS, null );
        if( v == null ) return new ArrayList<String>();
        // The split is the same as for the ACL except the third argument is true.
        return( CsFormat.listFromStr( v, ";", true ) );
        }

    /**
     * Get the session keys list as a string
     *
     * @return Session keys list
     */
    public String strSessionKeys()
        {
        return getValue( CONTROLPROP_SESSIONKEYS, "" );
        }

    /**
     * Set all session keys
     *
     * @param keys Session key list reformatted to make a single delimited string (e.g. key1;key2;...) or null to clear all keys
     */
    public void setSessionKeys( String keys )
        {
        // Clearing works as for the ACL: null becomes "", and the setValue result is ignored.
        if( keys == null ) keys = "";
        setValue( CONTROLPROP_SESSIONKEYS, keys );
        }
    }
