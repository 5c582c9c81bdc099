/*
 * Reads a binary SKC stream into a document that holds one molecule. readDocument dumps the stream
 * into an SkcObject tree through SkcDump, records the version and whether the root has exactly one
 * arrow-like child, then builds an RgMolecule from the first type-12 object among the root's
 * following siblings. Atoms (type 33 children) are parsed before bonds (type 32 children), because
 * bonds refer to atoms by their position among the molecule object's children. A type-272 atom
 * carries its own nested atoms and bonds; these are first tagged with the synthetic skip and
 * attachment-point properties and then contracted into a superatom S-group. initMolImport must run
 * before readDocument, since it creates the data stream that readDocument consumes.
 */
package beldetia.marvin.io.formats.skc;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.skc.utils.Coordinate;
import beldetia.marvin.io.formats.skc.utils.SkcDump;
import beldetia.marvin.io.formats.skc.utils.SkcObject;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Skc importer class
 */
public class SkcImportNew extends MolImportModule {
    /**
     * Input stream
     */
    DataInputStream dis;

    /**
     * Content of the Skc file
     */
    SkcObject root;

    /**
     * Version of the skc file format
     */
    int skcVersion;

    /**
     * Is it a reaction?
     */
    boolean reaction;

    /**
     * Synthetic property types that markAttachmentAtomsAndBonds attaches to SkcObjects; parseAtoms
     * and parseBonds ignore any child carrying CXN_SKIP, and readProperties turns
     * CXN_ATTACHMENTPOINT into an attachment order on the atom.
     */
    private static final int CXN_SKIP = Integer.MAX_VALUE;
    private static final int CXN_ATTACHMENTPOINT = Integer.MAX_VALUE - 1;

    @Override
    public void initMolImport(MolInputStream is) throws MolFormatException, IOException {
        dis = new DataInputStream(is);
    }

    @Override
    public boolean readMol(Molecule m) throws MolFormatException, IOException {
        return true;
    }

    /**
     * Counts direct children of type 14, plus type-4 children that have property 56. The result is
     * true only when the count is exactly one, so zero or two such children both give false.
     */
    private boolean hasOneArrowChild(SkcObject obj) {
        int arrowCount = 0;
        for (SkcObject child = obj.getChild(); child != null; child = child.getNext()) {
            if (child.getType() == 14) {
                arrowCount ++;
            } else if (child.getType() == 4 && child.getProperty(56) != null) {
                arrowCount ++;
            }
        }
        return arrowCount == 1;
    }

    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    @Override
    public MDocument readDocument(MDocument doc) throws IOException {
        // The first value of the root's dump is taken as the format version, and the reaction flag
        // is computed from the root's children before the molecule is searched for.
        root = SkcDump.dump(dis);
        skcVersion = root.getDump()[0];
        reaction = hasOneArrowChild(root);

        // Only siblings of the root are searched, not its children; the first type-12 object ends
        // the loop, so any later molecule objects are not read.
        SkcObject currentObject = root.getNext();

        while(currentObject != null) {
            switch (currentObject.getType()) {
                case 12:
                    Molecule m = new RgMolecule();
                    parseMoleculeObject(currentObject, m);
                    return new MDocument(m);
            }
            currentObject = currentObject.getNext();
        }

        // When no type-12 object is found, the caller's document is returned unchanged.
        return doc;
    }

    @Override
    public Molecule createMol() {
        return new RgMolecule();
    }

    private Molecule parseMoleculeObject(SkcObject molObj, Molecule mol) {
        SkcObject objectCountProp = molObj.getProperty(2);
        // Property 2 is read as a 16-bit count and used only to size the atom map.
        int objectCount = readInt(objectCountProp.getDump(), 0);
        // Atoms must be parsed first, because parseBonds resolves the bond ends through this
        // index-to-atom map.
        Map<Integer, MolAtom> atomList = parseAtoms(molObj, mol, objectCount);
        parseBonds(molObj, mol, atomList);
        return mol;
    }

    private void parseBonds(SkcObject molObj, Molecule mol, Map<Integer, MolAtom> atomList) {
        SkcObject currentBond = molObj.getChild();
        while(currentBond != null) {
            // Only bond children that markAttachmentAtomsAndBonds did not tag with CXN_SKIP become
            // bonds.
            if(currentBond.getType() == 32 && currentBond.getProperty(CXN_SKIP) == null) {
                parseBondObject(currentBond, mol, atomList);
            }
            currentBond = currentBond.getNext();
        }
    }

    private Map<Integer, MolAtom> parseAtoms(SkcObject molObj, Molecule mol, int objectCount) {
        Map<Integer, MolAtom> atomList = new HashMap<Integer, MolAtom>(objectCount);
        SkcObject currentAtom = molObj.getChild();
        // cnt advances for every child, not only for atoms, so map keys are positions among all
        // children. These match the indices stored in bond property 39 and in the attachment
        // table. Skipped atoms leave gaps in the keys.
        int cnt = 0;
        while(currentAtom != null) {
            if (currentAtom.getType() == 33 && currentAtom.getProperty(CXN_SKIP) == null) {
                MolAtom atom = parseAtomObject(currentAtom, mol);
                atomList.put(cnt, atom);
            }
            currentAtom = currentAtom.getNext();
            cnt++;
        }
        return atomList;
    }

    private MolAtom parseAtomObject(SkcObject atomObj, Molecule mol) {
        // Carbon is the default when the atom has no type property 23.
        int atNo = 6;
        MolAtom ma = null;
        SkcObject typeProp = atomObj.getProperty(23);
        if(typeProp != null) {
            int typeNo = readInt(typeProp.getDump(), 0);
            // Type numbers up to 109 are used directly as atomic numbers; larger ones pass through
            // getSpecialAtomNumber.
            if(typeNo > 109) {
                atNo = getSpecialAtomNumber(typeNo);
                // For a superatom, the nested atoms are added to mol and grouped, and the sgroup's
                // super atom stands for this object. It is contracted before readProperties
                // applies this object's own coordinates and other properties to it. If there are
                // no nested atoms, a plain atom numbered 272 is added instead.
                if (typeNo == 272) {
                    SuperatomSgroup sas = parseSuperatomSgroup(atomObj, mol);
                    if (sas != null) {
                        ma = sas.getSuperAtom();
                        sas.contract(2);
                    } else {
                        ma = new MolAtom(atNo);
                        mol.add(ma);
                    }
                } else {
                    ma = new MolAtom(atNo);
                    mol.add(ma);
                }
            } else {
                atNo = typeNo;
                ma = new MolAtom(atNo);
                mol.add(ma);
            }
        } else {
            ma = new MolAtom(atNo);
            mol.add(ma);
        }
        readProperties(atomObj, ma);
        return ma;
    }

    private SuperatomSgroup parseSuperatomSgroup(SkcObject obj, Molecule mol) {
        SkcObject objectCountProp = obj.getProperty(2);
        int objectCount = readInt(objectCountProp.getDump(), 0);
        // Marking has to happen before the nested atoms and bonds are parsed, so that the hidden
        // bonds and outer ends are skipped and the attachment atoms receive their order.
        markAttachmentAtomsAndBonds(obj);
        Map<Integer, MolAtom> atomList = parseAtoms(obj, mol, objectCount);
        parseBonds(obj, mol, atomList);
        SuperatomSgroup sas = null;
        // A superatom with no surviving nested atoms gives a null sgroup, but the subscript is
        // still read.
        if (!atomList.isEmpty()){
            sas = new SuperatomSgroup(mol);
            for (MolAtom ma : atomList.values()) {
                mol.setSgroupParent(ma, sas, true);
            }
        }
        // The object must have a type-34 child with property 0x34; otherwise a
        // NullPointerException is thrown here.
        SkcObject sgroup = getChildOfType(obj, 34);
        String s = sgroup.intArrayToString(sgroup.getProperty(0x34).getDump());
        if (sas != null) {
            sas.setSubscript(s);
        }
        return sas;
    }

    private void markAttachmentAtomsAndBonds(SkcObject obj) {
        SkcObject sgroup = getChildOfType(obj, 34);
        SkcObject attachProp = sgroup.getProperty(0xa4);
        int[] attachData = attachProp.getDump();
        // attachData[0] holds the number of attachment records; the records start at index 2.
        int count = attachData[0];
        Map<Integer, Integer> bondsToSkip = new HashMap<Integer, Integer>(count);
        Map<Integer, Integer> attachmentAtomOrder = new HashMap<Integer, Integer>(count);

        int pos = 2;
        for (int i=0; i<count; i++) {
            // Each record has 7 values. Bond and atom indices are 16-bit little-endian, two values
            // are skipped, then one flag value follows. Example: the record at index 2 yields its
            // bond from [2],[3], its atom from [4],[5], and its flag from [8]. The next record
            // begins at [9].
            int bond = (attachData[pos+1] << 8) | attachData[pos]; pos+=2;
            int atom = (attachData[pos+1] << 8) | attachData[pos]; pos+=4;
            int child = attachData[pos]; // if it is 0 or 2 then the other end of the bond should be hidden, if it is 1 it can be terminated at the new name
            // Only records whose flag is not 1 are kept. A repeated bond index keeps the last atom
            // given for it.
            if (child != 1) {
                bondsToSkip.put(bond, atom);
                attachmentAtomOrder.put(atom, i);
            }
            pos++;
        }

        BitSet attachAtoms = new BitSet();
        BitSet attachmentPoints = new BitSet();
        SkcObject child = obj.getChild();
        int index = 0;
        while (child != null) {
            if (child.getType() == 32) {
                try{
                    // Unboxing a missing map entry throws a NullPointerException, which is caught,
                    // so bonds not listed in the table are left untouched. A listed bond is
                    // hidden, its named atom becomes an attachment atom, and its other end is
                    // hidden.
                    int attachAtom = bondsToSkip.get(index);
                    attachAtoms.set(attachAtom);
                    attachmentPoints.set(getOtherEnd(child, attachAtom));
                    SkcObject skip = new SkcObject();
                    skip.setType(CXN_SKIP);
                    child.addProperty(skip);
                } catch (NullPointerException npe) {
                    //nothing to do here
                }
            }
            child = child.getNext();
            index++;
        }

        child = obj.getChild();
        index = 0;
        // Attachment orders are numbered from 1 in child order, not in record order.
        int attachOrder = 1;
        while (child != null) {
            if (child.getType() == 33) {
                if (attachAtoms.get(index)) {
                    SkcObject attachment = new SkcObject();
                    attachment.setType(CXN_ATTACHMENTPOINT);
                    attachment.setDump(new int[]{attachOrder});
                    attachOrder++;
                    child.addProperty(attachment);
                } else if (attachmentPoints.get(index)) {
                    SkcObject skip = new SkcObject();
                    skip.setType(CXN_SKIP);
                    child.addProperty(skip);
                }
            }
            child = child.getNext();
            index++;
        }
    }

    private int getOtherEnd(SkcObject child, int i) {
        SkcObject bondAtoms = child.getProperty(39);
        int atom1 = readInt(bondAtoms.getDump(), 0);
        int atom2 = readInt(bondAtoms.getDump(), 2);
        // If i matches neither end, atom1 is returned.
        return i == atom1 ? atom2 : atom1;
    }

    private SkcObject getChildOfType(SkcObject obj, int type) {
        SkcObject child = obj.getChild();
        while (child != null && child.getType() != type) {
            child = child.getNext();
        }
        return child;
    }

    private MolBond parseBondObject(SkcObject bondObj, Molecule mol, Map<Integer, MolAtom> atomList) {
        int bondType = 1;
        SkcObject bondAtoms = bondObj.getProperty(39);
        int atom1 = readInt(bondAtoms.getDump(), 0);
        int atom2 = readInt(bondAtoms.getDump(), 2);
        SkcObject bondTypeProp = bondObj.getProperty(40);
        if(bondTypeProp != null) {
            // The bond order defaults to 1 when property 40 is absent.
            bondType = bondTypeProp.getDump()[0];
        }
        MolBond bond = new MolBond(atomList.get(atom1), atomList.get(atom2), bondType);
        mol.add(bond);
        return bond;
    }

    /**
     * Properties are applied in the map's key order, and keys not listed below are ignored.
     */
    private void readProperties(SkcObject atomObj, MolAtom ma) {
        Iterator<Integer> propIterator = atomObj.getProps().keySet().iterator();
        while(propIterator.hasNext()) {
            int propType = propIterator.next();
            SkcObject currentProp = atomObj.getProperty(propType);
            switch(propType) {
                case 22:
                     parseAtomCoordinates(currentProp, ma);
                     break;
                case 25:
                    String alias = intArrayToString(currentProp.getDump());
                    ma.setAliasstr(alias);
                    break;
                case 27:
                    int charge = currentProp.getDump()[0];
                    // Charge is stored offset by 16, so a stored 15 gives -1 and a stored 18 gives
                    // +2.
                    charge -= 16;
                    ma.setCharge(charge);
                    break;
                case 28:
                    parseRadical(currentProp, ma);
                    break;
                case 29:
                    parseIsotope(currentProp, ma);
                    break;
                case 30:
                    int valence = currentProp.getDump()[0];
                    // Valence values above 14 are stored as 0.
                    if (valence > 14) {
                        valence = 0;
                    }
                    ma.setValenceProp(valence);
                    break;
                case 24:
                    parseAtomList(currentProp, ma);
                    break;
                case CXN_ATTACHMENTPOINT:
                    ma.setAttach(currentProp.getDump()[0]);
            }
        }
    }

    /**
     * Combines two values as low then high byte. For example, {0x34, 0x01} gives 0x0134, which is
     * 308. The result is -1 when fewer than two values remain from offset.
     */
    private int readInt(int[] data, int offset) {
        if (offset > data.length-2) {
            return -1;
        }
        return (data[offset + 1] << 8) | data[offset];
    }

    /**
     * Four values, least significant first, form the bit pattern of a 32-bit IEEE float, which is
     * then widened to double. No bounds check is made.
     */
    private double readDouble(int[] data, int offset) {
        int n = (data[offset + 3] << 24) | (data[offset + 2] << 16) | (data[offset + 1] << 8) | data[offset];
        return Float.intBitsToFloat(n);
    }

    /**
     * The first value is the length and each following value is one char, so {2, 'O', 'H'} gives
     * "OH".
     */
    private String intArrayToString(int[] data) {
        int size = data[0];
        char[] chars = new char[size];
        for (int i = 1; i <= size; i++) {
            chars[i - 1] = (char) data[i];
        }
        return new String(chars);
    }

    /**
     * x and y are consecutive floats at offsets 0 and 4. They are converted through Coordinate,
     * and the z of the result is dropped.
     */
    private void parseAtomCoordinates(SkcObject coord, MolAtom ma) {
        final double x = readDouble(coord.getDump(), 0);
        final double y = readDouble(coord.getDump(), 4);

        Coordinate coordinate = new Coordinate(x, y);
        DPoint3 dp3 = coordinate.getMrvDPoint3();

        ma.setXY(dp3.x, dp3.y);
    }

    /**
     * Stored codes 1, 2 and 3 map to radical values 6, 1 and 10. Any other code, 0 included,
     * leaves the atom's radical as it was.
     */
    private void parseRadical(SkcObject radicalProp, MolAtom ma) {
        int radical = radicalProp.getDump()[0];
        if (radical != 0) {
            if (radical == 1) { //carbene
                ma.setRadical(6);
            }
            if (radical == 2) { //monoradical
                ma.setRadical(1);
            }
            if (radical == 3) { //diradical
                ma.setRadical(10);
            }
        }
    }

    private void parseIsotope(SkcObject isotopeProp, MolAtom ma) {
        int mass = isotopeProp.getDump()[0];
        if (mass != 0) {
            // A stored 0 becomes 200, and any other value is offset by 19. A stored 219 also gives
            // 200 and is treated the same as 0.
            mass -= 19;
        } else {
            mass = 200;
        }
        // A stored 19 gives 0, and no mass is set. Otherwise the mass is relative to twice the
        // atomic number: carbon (6) with a stored 20 gives 1 + 12 = 13.
        if (mass != 0) {
            if (mass == 200) { //wrong mass number
                ma.setMassno(ma.getAtno() * 2);
            } else {
                ma.setMassno(mass + ma.getAtno() * 2);
            }
        }
    }

    private void parseAtomList(SkcObject atomListProp, MolAtom ma){
        int atomListLength = atomListProp.getDump()[0];
        int[] list = new int[atomListLength];
        for(int i = 0; i < atomListLength; i++) {
            // After the length at [0], entries are 16-bit values at offsets 1, 3, 5 and so on. An
            // entry that runs past the data reads as -1.
            list[i] = readInt(atomListProp.getDump(), (i*2)+1);
        }
        ma.setList(list);
    }

    /**
     * Only 270 and 271 are remapped, to 128 and 129; 272 and any other type pass through
     * unchanged.
     */
    private int getSpecialAtomNumber(int typeNo) {
        int atomType;
        switch(typeNo) {
            case 270: atomType = 128;
                break;
            case 271: atomType = 129;
                break;
            default: atomType = typeNo;
                break;
        }
        return atomType;
    }

}
