package beldetia.marvin.io.formats.skc.skcimport;

import beldetia.core.builders.DataSgroupBuilder;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.core.builders.SgroupBuilder;
import beldetia.marvin.io.formats.skc.utils.SkcTreeNode;
import beldetia.struc.DPoint3;
import beldetia.util.ConversionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parser class for the Skc file datasgroups
 *
 * @param <A> Atom class of the built molecule
 * @param <B> Bond class of the built molecule
 */
public class SkcDataSgroupParser<A, B> {
    /**
     * Builder for the datasgroup
     */
    private DataSgroupBuilder<A> builder;

    /**
     * Map of the atoms
     */
    private Map<Integer, A> atoms;

    /**
     * Skc node of the datasgroup
     */
    private SkcTreeNode node;

    /**
     * Creates a parser for a datasgroup node
     * @param builder molecule builder
     * @param atoms list of the atoms
     * @param node skc node of the datasgroup
     * @param sgroupBuilder sgroup builder to create the datasgroup builder with, or null to use the molecule builder
     */
    public SkcDataSgroupParser(MoleculeBuilder<A, B> builder, Map<Integer, A> atoms, SkcTreeNode node, SgroupBuilder<A> sgroupBuilder) {
        // Without an sgroup builder, the data sgroup builder comes from the molecule builder.
        if(sgroupBuilder == null) {
            this.builder =  builder.createDataSgroupBuilder();
        } else {
            this.builder = sgroupBuilder.createDataSgroupBuilder();
        }
        this.atoms = atoms;
        this.node = node;
    }

    /**
     * Parses the node of the datasgroup
     */
    public void parse() {
        // Properties are handled in iterator order, and unknown keys are ignored. The sgroup is
        // added once after the loop, even if no property matched.
        Iterator<Map.Entry<Integer, byte[]>> propertyIterator = node.getPropertyIterator();
        while(propertyIterator.hasNext()) {
            Map.Entry<Integer, byte[]> entry = propertyIterator.next();
            switch (entry.getKey()) {
                case 251:
                    parseRelations(entry.getValue());
                    break;
                case 21:
                    parseText(entry.getValue());
                    break;
                case 13:
                    parsePosition(entry.getValue());
                    break;
                case 252:
                    parseName(entry.getValue());
                    break;
            }
        }
        builder.addDataSgroupToMolecule();
    }

    /**
     * Parses the context type and the atoms relates to the panel
     * @param values value object of the Skc file
     */
    private void parseRelations(byte[] values) {
        Map<Integer, DataSgroupBuilder.ContextType> relations =  SkcParserUtil.parseRelations(node.getParent(), values);

        // If there is no molecule in the panel then do this...
        if (relations.containsKey(null) && relations.size() == 1) {
            builder.setContext(relations.get(null));
            return;
        }

        SkcParserUtil.checkContext(node.getParent(), relations);

        // Only the first context in map iteration order is set for the whole sgroup.
        Iterator<DataSgroupBuilder.ContextType> iterator = relations.values().iterator();
        if (iterator.hasNext()) {
            DataSgroupBuilder.ContextType type = iterator.next();
            builder.setContext(type);
        }

        // Each key is an index into atoms. A key missing there passes null to addAtom.
        for (int index : relations.keySet()) {
            builder.addAtom(atoms.get(index));
        }
    }

    /**
     * Parses the position to the set the position of the panel
     * @param values value of Skc file
     */
    private void parsePosition(byte[] values) {
        // Two 16-bit values at bytes 0-2 and 2-4 are scaled into molecule coordinates.
        double x = ConversionUtil.joinToInt(values, 0, 2);
        double y = ConversionUtil.joinToInt(values, 2, 4);
        DPoint3 coord = SkcParserUtil.scale(x, y, 0);
        builder.setCoordinates(coord.x, coord.y);
    }

    /**
     * Parses the text to the add text to the panel
     * @param values value of the Skc file
     */
    private void parseText(byte[] values) {
        // The text length is read from bytes 14-18, and the text itself starts at byte 63.
        int textSize = ConversionUtil.joinToInt(values, 14, 18);
        String text = SkcParserUtil.readDataText(values, 63, textSize);

        // if a tag was defined then parse it
        if (text.indexOf("=") == 2) {
            // '=' at index 2 means the form "A = value". substring(4) drops the tag, space, '='
            // and the following space. Example: "A = 5" gives tag 'A' and text "5".
            builder.setTag(text.charAt(0));
            // remove the <A> = from the start of the text
            text = text.substring(4);
        }

        // if there is an operator for the query
        // remove the command from the text and set the operator
        if (text.indexOf("between") == 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.BETWEEN);
            text = text.substring(7);
        } else if (text.indexOf("contains") == 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.CONTAINS);
            text = text.substring(8);
        } else if (text.indexOf("like") == 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.LIKE);
            text = text.substring(4);
        } /* >= operator on the start of the text */
        else if (text.indexOf(">=") == 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.LESSOREQUAL);
            text = text.substring(2);
        } /* <= operator on the start of the text */
        else if (text.indexOf("<=") == 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.GREATEROREQUAL);
            text = text.substring(2);
        } /* > operator on the start of the text */
        else if (text.indexOf(">") == 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.LESS);
            text = text.substring(1);
        } /* < operator on the start of the text */
        else if (text.indexOf("<") == 0 && text.indexOf("<>") != 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.GREATER);
            text = text.substring(1);
        } /* <> operator on the start of the text */
        else if (text.indexOf("<>") == 0) {
            builder.setQueryOperator(DataSgroupBuilder.OperatorType.LESSGREATER);
            text = text.substring(2);
        }

        // The remaining text becomes the single value.
        List<String> value = new ArrayList<String>();
        value.add(text);
        builder.setValues(value);
    }

    /**
     * Parses the name to set the name of panel
     * @param values value of Skc file
     */
    private void parseName(byte[] values) {
        String name = SkcParserUtil.readString(values);
        builder.setName(name);
    }
}
