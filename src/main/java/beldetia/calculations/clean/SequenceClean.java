/*
 * Lays out chains of contracted amino-acid superatom s-groups as 2D rows, changing the coordinates
 * of each SgroupAtom and its leaving-group atoms in place. isSequence checks that every s-group is
 * either a contracted top-level amino acid or a child of an amino acid. findSequences starts a
 * chain at each amino acid whose attachment point 1 is free and follows attachment point 2 bonds
 * through findSequenceElements; sort then renumbers the chains 1..n by their lowest s-group index.
 * clean places each chain in back-and-forth rows of 15 elements, 1.54 apart, each row 2.1 below
 * the last, and generateLeavingGroupCoordinates puts the free leaving-group atoms next to their
 * element.
 */
package beldetia.calculations.clean;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class is responsible for the 2D sequence generation.
 *
 * <pre>Example usage:
 * <code>
 * Molecule mol = new Molecule();
 * ...
 * if(SequenceClean.isSequence(mol)) {
 *     SequenceClean.clean(mol);
 * }
 * </code></pre>
 */
public class SequenceClean {
    /**
     * Every message is wrapped in an isLoggable check, so the string concatenation is skipped when
     * that level is off.
     */
    private static final Logger LOGGER = Logger.getLogger(SequenceClean.class.getName());

    /**
     * Finds the sequence in the molecule.
     *
     * @param ctab the molecule which may contain sequence
     * @return true if a valid sequence was found, else false.
     */
    public static boolean isSequence(Molecule ctab) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Finding a sequence.");
        }
        // Starts as true only if the molecule has at least one s-group, so a molecule with none is
        // never a sequence.
        boolean isSequence = ctab.getSgroupCount() != 0;
        for (Sgroup sg : ctab.getSgroupArray()) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("Current s-group: " + sg);
            }
            // A top-level amino acid passes only while contracted; a single expanded one makes the
            // whole answer false.
            if (sg instanceof AminoAcidSgroup && sg.getParentSgroup() == null) {
                AminoAcidSgroup aa = (AminoAcidSgroup) sg;
                if (LOGGER.isLoggable(Level.FINEST)) {
                    if (aa.isExpanded()) {
                        LOGGER.finest("Current s-group is expanded.");
                    } else {
                        LOGGER.finest("Current s-group is contracted.");
                    }
                }
                if (aa.isExpanded()) {
                    isSequence = false;
                    break;
                }
            } else if (sg.getParentSgroup() != null && sg.getParentSgroup() instanceof AminoAcidSgroup) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Current s-group has amino acid parent.");
                }
            } else {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Current s-group is not an element of a sequence.");
                }
                // Any other s-group, such as a non-amino-acid top-level group, ends the scan with
                // false.
                isSequence = false;
                break;
            }
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            if (isSequence) {
                LOGGER.fine("Sequence found.");
            } else {
                LOGGER.fine("Sequence not found.");
            }
        }

        return isSequence;
    }

    /**
     * Cleans the sequence. The sequence has to be contracted.
     *
     * @param ctab the molecule, which contains the sequence.
     */
    public static void clean(Molecule ctab) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Cleaning the sequences.");
        }
        // The keys come back as 1..n after sorting, so get(1) below is the chain holding the
        // lowest-indexed s-group.
        Map<Integer, List<SuperatomSgroup>> sequences = findSequences(ctab);

        if (sequences.isEmpty()) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("No sequence was found.");
            }
            return;
        }

        // With a 1.54 step, the rightmost column of a full row lies 1.54 * 14 = 21.56 to the right
        // of the leftmost column.
        final int MAX_LINELENGTH = 15;
        int elementCount = 0;
        double shift = 1.54d;
        // The origin is read from the first element of chain 1 before the loop moves it, so all
        // rows are anchored to that element's old position.
        double yShift = sequences.get(1).get(0).getSuperAtom().getY();
        double chainLeftEndX = sequences.get(1).get(0).getSuperAtom().getX();
        double chainRightEndX = chainLeftEndX + shift * (MAX_LINELENGTH - 1);

        boolean dirRight = true;

        for (Map.Entry<Integer, List<SuperatomSgroup>> entry : sequences.entrySet()) {
            List<SuperatomSgroup> sequence = entry.getValue();
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.finer("Current sequence (" + entry.getKey() + ". chain):\n" + sequence);
            }

            double ySub = 2.1d;

            // Each chain starts 2.1 below the previous row, so chain 1's first row sits 2.1 below
            // the old y of its first element.
            yShift -= ySub;

            // Direction and counter are reset per chain, so every chain starts in the left column
            // and runs left to right.
            dirRight = true;
            elementCount = 0;

            for (int i = 0; i < sequence.size(); i++) {
                SuperatomSgroup sg = sequence.get(i);
                SgroupAtom sga = sg.getSuperAtom();
                DPoint3 loc = sga.getLocation();

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Current sequence element(" + elementCount + ". element): " + sga);
                    LOGGER.finest("Current coordinate: " + loc);
                }

                // The location object from getLocation is changed and then written back with
                // setLocation.
                loc.y = yShift;

                if (dirRight) {
                    // Example: at elementCount 3, a left-to-right row gives x = left + 4.62, and a
                    // right-to-left row gives x = right - 4.62.
                    loc.x = chainLeftEndX + shift * elementCount;
                } else {
                    loc.x = chainRightEndX - shift * elementCount;
                }

                sga.setLocation(loc);

                if (LOGGER.isLoggable(Level.FINEST)) {
                    if (dirRight) {
                        LOGGER.finest("Current direction: left to rigth");
                    } else {
                        LOGGER.finest("Current direction: rigth to left");
                    }
                    LOGGER.finest("New coordinate: " + loc);
                }

                // After the 15th element of a row (count 14), the direction flips and the next row
                // is 2.1 lower. If a chain ends exactly there, the next chain still subtracts
                // another 2.1, leaving a 4.2 gap.
                if (elementCount == MAX_LINELENGTH - 1) {
                    dirRight = !dirRight;
                    elementCount = 0;
                    yShift -= ySub;
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("New chain, max length (" + MAX_LINELENGTH + ") reached.");
                    }
                } else {
                    elementCount++;
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Element count is increased: " + elementCount);
                    }
                }

                // This is called after the counter update, so the count passed is the next
                // element's slot. Here 0 means this element closed its row, and dirRight has
                // already been flipped.
                generateLeavingGroupCoordinates(elementCount, shift, dirRight, sg, loc);
            }
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Clean finished.");
        }
    }

    /**
     * Generates the leaving group atom coordinate of the given atom, which is
     * the element of the sequence, for 1-3 attachment point.
     *
     * @param elementCount the element index in the sequence
     * @param xShift       the bond length of the element to leaving group
     * @param dirRight     indicates, whether the sequence goes left to right (true)
     *                     or right to left (false)
     * @param sg           the s-group which has the attachment points
     * @param loc          the coordinate of the element which has leaving group atom
     */
    private static void generateLeavingGroupCoordinates(int elementCount, double xShift, boolean dirRight, SuperatomSgroup sg, DPoint3 loc) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("Leaving group coordinate generation for the element: " + sg.getSuperAtom());
        }
        // Only free attachment point orders are visited; order 1 and 2 leaving groups go sideways
        // and order 3 goes up.
        for (int order : sg.getFreeAttachmentPointOrders()) {
            AttachmentPoint ap = sg.getAttachmentPoint(order);
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Attachment point: " + ap);
            }
            if (ap.hasLeavingGroup() && ap.isFree()) {
                // The base offset is -xShift, and for order 1 it becomes +xShift. The branches
                // below turn this into a side of the element.
                double shift = -xShift;
                DPoint3 leavingAtomLoc = new DPoint3(loc);
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Current leaving atom location: " + leavingAtomLoc);
                }
                if (ap.getOrder() == 1) {
                    shift = -shift;
                }

                if (LOGGER.isLoggable(Level.FINEST)) {
                    if (elementCount == 0) {
                        LOGGER.finest("The element is in the end of the line.");
                    } else {
                        LOGGER.finest("The element is in the middle of the line.");
                    }
                    if (dirRight) {
                        LOGGER.finest("Current direction: left to rigth");
                    } else {
                        LOGGER.finest("Current direction: rigth to left");
                    }
                }

                // An order 3 leaving group is placed xShift (1.54) straight above the element,
                // whatever the direction.
                if (ap.getOrder() == 3) {
                    leavingAtomLoc.y += xShift;
                } else {
                    // The count-0 branches undo the early direction flip made in clean. Trace for
                    // the last element of a left-to-right row (dirRight now false): order 1 gives
                    // x -= 1.54 (left) and order 2 gives x += 1.54 (right). These are the same
                    // sides as for a mid-row element with dirRight true.
                    if (elementCount == 0) {
                        if (dirRight) {
                            leavingAtomLoc.x += shift; // the elementCount is starting from 0 in this case.
                        } else {
                            leavingAtomLoc.x -= shift; // the elementCount is starting from 0 in this case.
                        }
                    } else {
                        // For a mid-row element, order 1 goes toward the previous element and
                        // order 2 toward the next one. Example: dirRight true puts order 1 at x -
                        // 1.54; dirRight false puts it at x + 1.54.
                        if (dirRight) {
                            leavingAtomLoc.x -= shift;
                        } else {
                            leavingAtomLoc.x += shift;
                        }
                    }
                }

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("New leaving atom location: " + leavingAtomLoc);
                }
                ap.getLeavingGroupAtom().setLocation(leavingAtomLoc);
            }
        }
    }

    /**
     * Finds the sequences.
     *
     * @param ctab the molecule, which contains the sequence
     * @return the sequences, ordered based on the smallest index of sub
     *         sequence
     */
    static Map<Integer, List<SuperatomSgroup>> findSequences(Molecule ctab) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("Find the sequences in the molecule.");
        }
        // Keys are given 1..n in the order chain heads are met in the s-group array; sort later
        // replaces this numbering.
        Map<Integer, List<SuperatomSgroup>> sequences = new HashMap<Integer, List<SuperatomSgroup>>();
        // Members of chains already built are remembered so that a later member is never started
        // again as a new chain.
        Set<SuperatomSgroup> sequenceElements = new HashSet<SuperatomSgroup>();

        int index = 1;
        for (Sgroup sg : ctab.getSgroupArray()) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Current element: " + sg);
            }
            if (sg instanceof AminoAcidSgroup) {
                AminoAcidSgroup aa = (AminoAcidSgroup) sg;

                if (sequenceElements.contains(aa)) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Already found.");
                    }
                } else {
                    // Only an amino acid whose attachment point 1 is free starts a chain. Amino
                    // acids that have no free point 1 and are not reached from such a head end up
                    // in no chain.
                    if (aa.getFreeAttachmentPointOrders().contains(1)) {
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("Starting element of a sequence.");
                        }
                        List<SuperatomSgroup> elements = new ArrayList<SuperatomSgroup>();
                        findSequenceElements(aa, elements);
                        sequences.put(index, elements);
                        sequenceElements.addAll(elements);
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("Found sequence(" + index + ". sequence):\n" + elements);
                        }
                        index++;
                    }
                }
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            if (sequences.isEmpty()) {
                LOGGER.finer("No sequence was found.");
            } else {
                LOGGER.finer("Sequence was found:\n" + sequences);
            }
        }

        // Sorting happens before returning, so callers always get chains numbered by their lowest
        // s-group index.
        sort(sequences, ctab);
        return sequences;
    }

    /**
     * Sorts the found sequences in order to get the first sequence in the top
     * of the list in a vertical alignment.
     *
     * @param sequences the found sequences to sort.
     */
    private static void sort(Map<Integer, List<SuperatomSgroup>> sequences, Molecule ctab) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("Sorts the sequences based on the smallest element index.");
        }
        Map<Integer, List<SuperatomSgroup>> sortedSequences = new TreeMap<Integer, List<SuperatomSgroup>>();

        for (Map.Entry<Integer, List<SuperatomSgroup>> entry : sequences.entrySet()) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Current sequence(" + entry.getKey() + ".) to check:\n" + entry.getValue());
            }
            // Takes the smallest ctab.indexOf over the chain's members. Example: chains whose
            // lowest indices are 7 and 2 become chain 2 and chain 1.
            int minIndex = Integer.MAX_VALUE;
            for (SuperatomSgroup sg : entry.getValue()) {
                if (ctab.indexOf(sg) < minIndex) {
                    minIndex = ctab.indexOf(sg);
                }
            }
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Lowest index in the sequence: " + minIndex);
                LOGGER.finest("Lowest indexed element: " + ctab.getSgroup(minIndex));
            }
            // The TreeMap keeps its entries in ascending order of that lowest index.
            sortedSequences.put(minIndex, entry.getValue());
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Temporarly sorted sequences:\n" + sortedSequences);
            }
        }

        // The same map object is cleared and refilled, so the caller's reference sees the new 1..n
        // keys.
        sequences.clear();

        int index = 1;
        for (Map.Entry<Integer, List<SuperatomSgroup>> entry : sortedSequences.entrySet()) {
            sequences.put(index++, entry.getValue());
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("Sorted sequences:\n" + sequences);
        }
    }

    /**
     * Find the next element of the actually inspected element.
     *
     * @param element  the actually inspected sequence element
     * @param elements the sequence to find and
     */
    private static void findSequenceElements(SuperatomSgroup element, List<SuperatomSgroup> elements) {
        // Builds a chain by recursion: each call appends one element and then follows its
        // attachment point 2 bond to the next amino acid. The depth therefore grows with chain
        // length.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.finer("Find the next element.");
            LOGGER.finer("Current element: " + element);
        }

        // Stops if the element is already in the list, which guards against cycles, or if it has
        // no attachment point 2. In the second case the element is still appended as the chain's
        // last member.
        if (elements.contains(element) || !element.getAttachmentPointOrders().contains(2)) {
            if (elements.contains(element)) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Already found.");
                }
            } else {
                elements.add(element);
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("The element does not have second attachment point.");
                }
            }
            return;
        }

        elements.add(element);
        AttachmentPoint ap = element.getAttachmentPoint(2);
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Attachment point of the element: " + ap);
        }
        // A free attachment point 2 ends the chain after this element.
        if (!ap.isFree()) {
            // The next element is the atom at the far end of the attachment point 2 bond from this
            // superatom.
            MolAtom neighbour = ap.getBond().getOtherAtom(element.getSuperAtom());
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("The next element was found: " + neighbour);
            }

            if (LOGGER.isLoggable(Level.FINEST)) {
                if (neighbour instanceof SgroupAtom) {
                    LOGGER.finest("The next element was found: " + ((SgroupAtom) neighbour).getSgroup());
                }
                if (!(neighbour instanceof SgroupAtom)
                        || !(((SgroupAtom) neighbour).getSgroup() instanceof AminoAcidSgroup)) {
                    LOGGER.finest("The next element is not a valid element.");
                }
            }

            // The walk continues only into superatoms of amino-acid s-groups; any other neighbour
            // ends the chain.
            if (neighbour instanceof SgroupAtom && ((SgroupAtom) neighbour).getSgroup() instanceof AminoAcidSgroup) {
                findSequenceElements(((SgroupAtom) neighbour).getSgroup(), elements);
            }
        }
    }
}
