/*
 * Turns a standardizer XML configuration into an action string, appended to a caller-supplied
 * StringBuilder as a SAX parser reports events. The constructor asks the factory for all available
 * actions and maps each non-empty XML token to the action's simple class name. At the start of
 * each action element it appends a ".." separator, an optional "{groups}" part, the action's first
 * action-string token and ":name='value'" pairs. GroupDefinition children add ":abbr" at their
 * start and "=text" at their end. Element text is collected by characters() and reset at every
 * element start.
 */
package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigurationConverterSAXHandler extends DefaultHandler {

    /**
     * This map stores the mapping for between the XML Token defined in the Actions,
     * and the class name of the action.
     */
    private Map<String, String> classnameForXMLToken;
    /**
     * The builder for the standardizer string.
     */
    private StringBuilder actionStringBuilder;

    /**
     * Holds the action built for the latest action element; it is read only inside startElement to
     * get the descriptor.
     */
    private StandardizerAction lastProcessedStandardizerAction;

    /**
     * The text received in characters() calls since the last element start; trimmed when used.
     */
    private String lastText;

    private final StandardizerActionFactory factory;

    public ConfigurationConverterSAXHandler(StringBuilder actionStringBuilder) {
        this(actionStringBuilder, new StandardizerActionFactory());
    }

    public ConfigurationConverterSAXHandler(StringBuilder actionStringBuilder, StandardizerActionFactory factory) {
        this.actionStringBuilder = actionStringBuilder;
        this.factory = factory;

        // Actions that share an XML token overwrite one another, so the last one returned by the
        // factory wins.
        classnameForXMLToken = new HashMap<>();
        for (StandardizerAction action : factory.getAvailableStandardizerActions()) {
            for (String xmlToken : action.getDescriptor().getXMLTokens()) {
                if (xmlToken != null && !xmlToken.isEmpty()) {
                    classnameForXMLToken.put(xmlToken, getClassName(action.getClass()));
                }
            }
        }
    }
    
    /**
     * Drops the package part, e.g. "a.b.BasicAction" gives "BasicAction". For a name with no dot,
     * lastIndexOf returns -1, firstChar becomes 0 and the name is kept as is.
     */
    private String getClassName(final Class<?> target) {
        String FQClassName = target.getName();
        int firstChar = FQClassName.lastIndexOf('.') + 1;
        if (firstChar > 0) {
            FQClassName = FQClassName.substring(firstChar);
        }

        return FQClassName;
    }
    
    /**
     * Every attribute except Groups (compared ignoring case) becomes ":name='value'". E.g.
     * type="basic" yields ":type='basic'".
     */
    private String getParams(final Attributes attributes) {
        final StringBuilder params = new StringBuilder();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!attributes.getQName(i).equalsIgnoreCase("Groups")) {
                params.append(":");
                params.append(attributes.getQName(i));
                params.append("=");
                params.append("\'");
                params.append(attributes.getValue(i));
                params.append("\'");
            }
        }

        return params.toString();
    }

    /**
     * Only the first Groups attribute is used, as "{value}"; without one the result is the empty
     * string.
     */
    private String getGroups(final Attributes attributes) {
        StringBuilder groups = new StringBuilder();

        for (int i=0; i<attributes.getLength(); i++) {
            if (attributes.getQName(i).equalsIgnoreCase("Groups")) {
                groups.append("{");
                groups.append(attributes.getValue(i));
                groups.append("}");
                break;
            }
        }

        return groups.toString();
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, Attributes atts)
            throws SAXException {
        
        // Cleared so that endElement sees only text received after the most recent element start.
        lastText = "";

        // The two upper elements are skipped
        if ("StandardizerConfiguration".equalsIgnoreCase(qName) || "Actions".equalsIgnoreCase(qName)) {

        } else {
            if (classnameForXMLToken.containsKey(qName)) {
                // The separator is written only when the builder already holds text. The first
                // action therefore gets none, unless the builder passed in was not empty.
                if (!actionStringBuilder.toString().isEmpty()) {
                    actionStringBuilder.append("..");
                }
                actionStringBuilder.append(getGroups(atts)); // will append anything between {}

                // The action is created with an empty parameter map only to read its descriptor;
                // the XML attributes go into the string instead.
                lastProcessedStandardizerAction = factory.getStandardizerAction(classnameForXMLToken.get(qName), Collections.<String, String>emptyMap());
                if (lastProcessedStandardizerAction != null) {
                    // Using the Actions token used to recognize an Action string, when converting back,
                    // by using the factory.
                    actionStringBuilder.append(lastProcessedStandardizerAction.getDescriptor().getActionStringTokens()[0]);
                    actionStringBuilder.append(getParams(atts));
                } else {
                    // A placeholder keeps one entry in the string for each action element even
                    // when the factory returns null.
                    actionStringBuilder.append("InvalidStandardizerAction");
                }

            } else {
                // Any other element is treated as a parameter of the action element that came
                // before it.
                standardizerActionParameterStart(uri, localName, qName, atts);
            }
        }
    }

    /**
     * Mainly the GroupDefinition supported now. Saves the abbreviations for GroupDefinitions.
     */
    private void standardizerActionParameterStart(String uri, String localName, String qName, Attributes atts) {
        if ("GroupDefinition".equals(qName)) {
            final String abbreviation = atts.getValue("abbr");
            // With a missing or empty abbr nothing is written here, yet endElement still appends
            // any "=text". E.g. <GroupDefinition abbr="X">C</GroupDefinition> yields ":X=C".
            if (abbreviation != null && !abbreviation.isEmpty()) {
                actionStringBuilder.append(":");
                actionStringBuilder.append(abbreviation);
            }
        }
    }

    /**
     * Handles the SMARTS expression for group definitions.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("GroupDefinition".equals(qName)) {
            // Whitespace-only text is trimmed to empty, so such a definition leaves just ":abbr",
            // or nothing without an abbreviation.
            if (lastText != null && !lastText.trim().isEmpty()) {
                actionStringBuilder.append("=");
                actionStringBuilder.append(lastText.trim());
            }
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        // SAX may deliver one text node in several chunks, so the chunks are joined. Text that
        // follows a child element's end also adds up until the next element start.
        lastText = (lastText == null ? "" : lastText) + new String(chars, start, length);
    }
    
}
