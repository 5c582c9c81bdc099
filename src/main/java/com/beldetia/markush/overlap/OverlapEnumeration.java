/*
 * Expands a fragment model into a list of fully enumerated models. Each structure enumerated from
 * the scaffold becomes its own DefaultFragmentModel. Then each R-group's fragments are enumerated
 * and added to every one of those models. Each enumeration uses a fresh MarkushEnumerationPlugin
 * with homology enumeration off. A PluginException is rethrown as an unchecked RuntimeException.
 */
package com.beldetia.markush.overlap;

import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.markush.model.DefaultFragmentModel;
import com.beldetia.markush.model.FragmentModel;

import java.util.ArrayList;
import java.util.List;

public final class OverlapEnumeration {

    public static List<FragmentModel> enumerate(FragmentModel inputModel) {

        try {
            List<FragmentModel> models = scaffoldEnumeration(inputModel);
            // Must follow scaffold enumeration because it adds fragments to the models that step
            // produced; if the scaffold yields no structures, no model receives fragments.
            enumerateRGroups(inputModel, models);
            return models;

        } catch (PluginException e) {
            throw new RuntimeException("Unexpected plugin exception", e);
        }
    }

    private static List<FragmentModel> scaffoldEnumeration(FragmentModel inputModel)
            throws PluginException {

        ArrayList<FragmentModel> result = new ArrayList<FragmentModel>();

        MarkushEnumerationPlugin plugin = runPlugin(inputModel.getScaffold());
        while (plugin.hasMoreStructures()) {
            result.add(new DefaultFragmentModel(plugin.getNextStructure()));
        }

        return result;
    }

    private static void enumerateRGroups(FragmentModel inputModel, List<FragmentModel> models)
            throws PluginException {

        List<Integer> rGroupIdList = inputModel.getRGroupIdList();

        for (int rGroupId : rGroupIdList) {
            // Each R-group is enumerated once and the result is reused for every scaffold model;
            // for example, 3 scaffold structures and fragments that enumerate to 4 members give
            // each of the 3 models those same 4 fragments.
            List<Molecule> fragmentList = enumerateFragments(inputModel.getFragments(rGroupId));

            for (FragmentModel model : models) {
                model.addFragments(rGroupId, fragmentList);
            }
        }
    }

    private static List<Molecule> enumerateFragments(List<Molecule> fragmentList)
            throws PluginException {

        ArrayList<Molecule> result = new ArrayList<Molecule>();

        // The enumerations of all fragments of one R-group are concatenated, in order, into one
        // flat list.
        for (Molecule fragment : fragmentList) {
            MarkushEnumerationPlugin plugin = runPlugin(fragment);

            while (plugin.hasMoreStructures()) {
                result.add(plugin.getNextStructure());
            }
        }

        return result;
    }

    /**
     * Returns the plugin after run() so callers can pull the results with hasMoreStructures and
     * getNextStructure.
     */
    private static MarkushEnumerationPlugin runPlugin(Molecule molecule) throws PluginException {

        MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
        plugin.setEnumerateHomology(false);
        plugin.setMolecule(molecule);
        plugin.run();
        return plugin;
    }
}
