package com.beldetia.markush.standardizer;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.model.FragmentModel;
import com.beldetia.search.util.rgmol.RgroupAttachmentFixer;

import java.util.List;

/**
 * Fixes the attachment points of the R-group fragments with {@link RgroupAttachmentFixer} and stores the fixed
 * fragments back into the model.
 */
public class RgroupAttachmentFixerAction extends MarkushStandardizerAction {

    @Override
    void run(FragmentModel fragmentModel) {

        RgMolecule markush = fragmentModel.getMarkushMolecule();

        for (int rGroupId : fragmentModel.getRGroupIdSet()) {
            List<Molecule> fragments = fragmentModel.getFragments(rGroupId);
            // Removing and re-adding the fragments makes the model store them as they are after
            // the fixer call.
            RgroupAttachmentFixer.fix(markush, rGroupId, fragments, true, false);
            fragmentModel.removeFragments(rGroupId);
            fragmentModel.addFragments(rGroupId, fragments);
        }
    }
}
