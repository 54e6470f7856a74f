/*
 * Holds the fields of a StormCore IQ payload and renders them as one XML element in the
 * cumulus.storm.core namespace. The fields are sender, recipient, category, action, a params
 * property set and a data string. makeInnerXML writes a child element only for fields that are
 * set, in a fixed order: Category, Action, Params, Data. The from and to fields are stored and
 * returned but are not used in the XML built here.
 */
package com.ellatra.stormTool.stormSDK;

public class PsStormCoreIQ
    {
    public static final String STORMCORE_ELEMENTNAME = "StormCore";
    public static final String STORMCORE_NAMESPACE = "cumulus.storm.core";

    public static final String ELEMENT_CATEGORY = "Category";
    public static final String ELEMENT_ACTION  = "Action";
    public static final String ELEMENT_PARAMS = "Params";
    public static final String ELEMENT_DATA = "Data";

    private String from;
    private String to;
    private String category;
    private String action;
    private String data;

    /**
     * The constructor creates this through CsProperties.make(). setParams(String) parses into the
     * existing object, while setParams(CsProperties) replaces it.
     */
    private CsProperties params;

    public String getFrom()
        {
        return from;
        }

    public void setFrom( String v )
        {
        from = v;
        }

    public String getTo()
        {
        return to;
        }

    public void setTo( String v )
        {
        to = v;
        }

    public String getData()
        {
        return data;
        }

    public void setData( String v )
        {
        data = v;
        }

    public String getCategory()
        {
        return category;
        }

    public void setCategory( String v )
        {
        category = v;
        }

    public String getAction()
        {
        return action;

        }

    public void setAction( String v )
        {
        action = v;
        }

    public CsProperties getParams()
        {
        return params;
        }

    public String paramsToString()
        {
        return params.toString();
        }

    public void setParams( String v )
        {
        // This parses into the current params object rather than creating a new one.
        params.fromString( v );
        }

    public void setParams( CsProperties v )
        {
        params = v;
        }

    public PsStormCoreIQ()
        {
        params = CsProperties.make();
        }

    /**
     * Make IQ XML extension (inner)
     *
     * @return Inner packet XML string
     */
    public String makeInnerXML()
        {
        // For example, with only action "start" set and no params, the output is <StormCore
        // xmlns='cumulus.storm.core'><Action>start</Action></StormCore>.
        StringBuilder sb = new StringBuilder( "<" + STORMCORE_ELEMENTNAME );
        sb.append( " xmlns='" + STORMCORE_NAMESPACE +"'" );
        sb.append( ">" );

        // Category, action and data are skipped when null, but an empty string still produces an
        // empty element.
        if( category != null )
            {
            sb.append( "<" + ELEMENT_CATEGORY + ">" );
            sb.append( escape( category ) );
            sb.append( "</" + ELEMENT_CATEGORY + ">" );
            }

        if( action != null )
            {
            sb.append( "<" + ELEMENT_ACTION + ">" );
            sb.append( escape( action ) );
            sb.append( "</" + ELEMENT_ACTION + ">" );
            }

        // Params is tested by size rather than null, so an empty property set writes no Params
        // element at all.
        if( params.size() > 0 )
            {
            sb.append( "<" + ELEMENT_PARAMS + ">" );
            sb.append( escape( paramsToString() ) );
            sb.append( "</" + ELEMENT_PARAMS + ">" );
            }

        if( data != null )
            {
            // Data and the other values are escaped, so markup characters in them stay text.
            sb.append( "<" + ELEMENT_DATA + ">" );
            sb.append( escape( data ) );
            sb.append( "</" + ELEMENT_DATA + ">" );
            }

        sb.append( "</" + STORMCORE_ELEMENTNAME + ">" );
        return sb.toString();
        }

    private static String escape( String v )
        {
        return v.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
        }

    }
