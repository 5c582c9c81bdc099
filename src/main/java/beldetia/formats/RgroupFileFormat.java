package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.Expandable;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.RGroupQueryReader;
import org.openscience.cdk.io.RGroupQueryWriter;
import org.openscience.cdk.isomorphism.matchers.IRGroup;
import org.openscience.cdk.isomorphism.matchers.IRGroupList;
import org.openscience.cdk.isomorphism.matchers.RGroup;
import org.openscience.cdk.isomorphism.matchers.RGroupList;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MDL R-group files (root structure with $RGP member blocks), read and written by CDK's
 * R-group query reader and writer. The Rlogic of a definition maps to RestH (bit 31), the
 * R-group it depends on (bits 16-30) and the occurrence range.
 */
final class RgroupFileFormat {

    private RgroupFileFormat() {
    }

    static RgMolecule read(String text) throws CDKException {
        // CDK's reader takes only the R-groups whose R-atoms stand in the root, while a member may
        // name an R-group of another block: an unbonded R-atom of each R-group defined is added to
        // the root for the reading, and removed after
        String[] lines = text.split("\r?\n");
        int counts = 1;
        while (!lines[counts - 1].trim().equals("$CTAB")) {
            counts++;
        }
        int n = Integer.parseInt(lines[counts].substring(0, 3).trim());
        int k = 0;
        int end = -1;
        StringBuilder atoms = new StringBuilder();
        StringBuilder rgp = new StringBuilder();
        for (int i = counts; i < lines.length - 1; i++) {
            end = end < 0 && lines[i].startsWith("M  END") ? i : end;
            if (lines[i].trim().equals("$RGP")) {
                atoms.append("\n    0.0000    0.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0");
                rgp.append(String.format("M  RGP  1 %3d %3d\n", n + ++k, Integer.parseInt(lines[i + 1].trim())));
            }
        }
        lines[counts] = String.format("%3d", n + k) + lines[counts].substring(3);
        lines[counts + n] += atoms;
        lines[end] = rgp + lines[end];
        RGroupQuery q = new RGroupQueryReader(new StringReader(String.join("\n", lines))).read(new RGroupQuery(CdkConverter.BUILDER));
        RgMolecule rg = new RgMolecule();
        // the atoms by CDK's, as superatoms are contracted
        Map<IAtom, MolAtom> byCdk = new HashMap<IAtom, MolAtom>();
        Molecule root = CdkConverter.fromCdk(q.getRootStructure(), new Molecule(), byCdk);
        // the R-atoms' ligand order (the root's AAL lines)
        for (Map.Entry<IAtom, Map<Integer, IBond>> e : q.getRootAttachmentPoints().entrySet()) {
            MolAtom[] order = new MolAtom[e.getValue().size()];
            for (Map.Entry<Integer, IBond> b : e.getValue().entrySet()) {
                order[b.getKey() - 1] = byCdk.get(b.getValue().getOther(e.getKey()));
            }
            byCdk.get(e.getKey()).setLigandOrder(order);
        }
        for (int i = 0; i < k; i++) {
            root.removeAtom(root.getAtomCount() - 1);
        }
        rg.setRoot(root);
        for (Map.Entry<Integer, IRGroupList> e : q.getRGroupDefinitions().entrySet()) {
            IRGroupList list = e.getValue();
            int index = -1;
            for (IRGroup g : list.getRGroups()) {
                // the attachment points by CDK's atoms, as superatoms are contracted
                Map<IAtom, MolAtom> memberAtoms = new HashMap<IAtom, MolAtom>();
                Molecule member = CdkConverter.fromCdk(g.getGroup(), new Molecule(), memberAtoms);
                MolAtom first = memberAtoms.get(g.getFirstAttachmentPoint());
                MolAtom second = memberAtoms.get(g.getSecondAttachmentPoint());
                // CDK's reader adds a "*" atom at each attachment point; the attach bits stand for
                // it, and take the place of its bond in the hydrogen count (the superatoms expanded,
                // for a point inside one to hold its "*")
                List<Expandable> contracted = CdkConverter.expandSgroups(member);
                for (MolAtom a : member.getAtomArray()) {
                    if (a.getAtno() == MolAtom.ATTACHMENT && a.getBondCount() == 1
                        && (a.getLigand(0) == first || a.getLigand(0) == second)) {
                        member.removeAtom(a);
                    }
                }
                if (first != null) {
                    first.setAttach(first.getAttach() | 1);
                }
                if (second != null) {
                    second.setAttach(second.getAttach() | 2);
                }
                for (Expandable x : contracted) {
                    x.contract(0);
                }
                index = rg.addRgroup(e.getKey(), member);
            }
            if (index >= 0) {
                rg.setRlogic(index, (list.isRestH() ? 0x80000000 : 0) | (list.getRequiredRGroupNumber() << 16));
                String occ = list.getOccurrence();
                rg.setRlogicRange(index, occ == null || RGroupList.DEFAULT_OCCURRENCE.equals(occ) ? "" : occ);
            }
        }
        return rg;
    }

    static String write(RgMolecule rg) throws CDKException {
        RGroupQuery q = new RGroupQuery(CdkConverter.BUILDER);
        Molecule root = rg.getRoot();
        IAtomContainer rootC = CdkConverter.toKekuleCdkForFile(root);
        q.setRootStructure(rootC);
        // the superatoms expanded again, for the atoms to stand in the container's order
        List<Expandable> contracted = CdkConverter.expandSgroups(root);
        Map<IAtom, Map<Integer, IBond>> apo = new HashMap<IAtom, Map<Integer, IBond>>();
        for (int i = 0; i < root.getAtomCount(); i++) {
            MolAtom a = root.getAtom(i);
            if (a.getAtno() == MolAtom.RGROUP && a.getBondCount() > 0) {
                Map<Integer, IBond> order = new HashMap<Integer, IBond>();
                for (int j = 0; j < a.getBondCount(); j++) {
                    int k = root.indexOf(a.getBond(j));
                    order.put(Math.max(1, a.getLigandOrder(a.getLigand(j))), rootC.getBond(k));
                }
                apo.put(rootC.getAtom(i), order);
            }
        }
        for (Expandable x : contracted) {
            x.contract(0);
        }
        q.setRootAttachmentPoints(apo);
        Map<Integer, IRGroupList> defs = new HashMap<Integer, IRGroupList>();
        // the members' S-group lines by R-group: CDK's writer leaves them out of the copy it writes
        Map<Integer, List<String>> sgroups = new HashMap<Integer, List<String>>();
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            int rlogic = rg.getRlogic(i);
            String range = rg.getRlogicRange(i);
            RGroupList list = new RGroupList(rg.getRgroupId(i), (rlogic & 0x80000000) != 0,
                range.length() == 0 ? RGroupList.DEFAULT_OCCURRENCE : range, (rlogic & 0x7fff0000) >> 16);
            List<IRGroup> groups = new ArrayList<IRGroup>();
            sgroups.put(rg.getRgroupId(i), new ArrayList<String>());
            for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                Molecule m = rg.getRgroupMember(i, j);
                IAtomContainer c = CdkConverter.toKekuleCdkForFile(m);
                sgroups.get(rg.getRgroupId(i)).add(sgroupLines(c));
                contracted = CdkConverter.expandSgroups(m);
                RGroup g = new RGroup();
                g.setGroup(c);
                // the second point is set first: CDK's setSecondAttachmentPoint moves a first one
                for (int k = 0; k < m.getAtomCount(); k++) {
                    if ((m.getAtom(k).getAttach() & 2) != 0) {
                        g.setSecondAttachmentPoint(c.getAtom(k));
                    }
                }
                for (int k = 0; k < m.getAtomCount(); k++) {
                    if ((m.getAtom(k).getAttach() & 1) != 0) {
                        g.setFirstAttachmentPoint(c.getAtom(k));
                    }
                }
                for (Expandable x : contracted) {
                    x.contract(0);
                }
                groups.add(g);
            }
            list.setRGroups(groups);
            defs.put(rg.getRgroupId(i), list);
        }
        q.setRGroupDefinitions(defs);
        StringWriter w = new StringWriter();
        RGroupQueryWriter writer = new RGroupQueryWriter(w);
        writer.write(q);
        try {
            writer.close();
        } catch (java.io.IOException ex) {
            throw new CDKException(ex.getMessage(), ex);
        }
        // each member's S-group lines before the M  END of its $CTAB, in the order of its $RGP block
        StringBuilder file = new StringBuilder();
        List<String> members = null;
        int member = 0;
        String[] lines = w.toString().split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("$RGP")) {
                members = sgroups.get(Integer.parseInt(lines[i + 1].trim()));
                member = 0;
            } else if (members != null && lines[i].equals("M  END")) {
                file.append(members.get(member++));
            }
            file.append(lines[i]).append(i < lines.length - 1 ? "\n" : "");
        }
        return CdkConverter.unquoteAliasLines(file.toString());
    }

    /** The S-group lines (M  S..) of the container as the MDL writer writes them. */
    private static String sgroupLines(IAtomContainer c) throws CDKException {
        StringWriter w = new StringWriter();
        try {
            MDLV2000Writer mw = new MDLV2000Writer(w);
            mw.write(c);
            mw.close();
        } catch (java.io.IOException ex) {
            throw new CDKException(ex.getMessage(), ex);
        }
        StringBuilder s = new StringBuilder();
        for (String line : w.toString().split("\n")) {
            if (line.startsWith("M  S")) {
                s.append(line).append('\n');
            }
        }
        return s.toString();
    }
}
