/*
 * Base for Markush viewer applications built on the Marvin-based Alchemist application. It holds
 * one EditorComponent, which subclasses supply through getMarkushViewerComponent, and exposes view
 * options such as nesting view, scaffold display, fragment sizing, stereo labels and implicit
 * hydrogens as getters and toggles that delegate to that component. Opening a document reads every
 * molecule from the file on a background thread and hands the list to the viewer, with content
 * disabled while loading. The constructor runs the subclass's init.
 */
package beldetia.alchemist.markushview;

import beldetia.alchemist.MarvinBasedAlchemistApplication;
import beldetia.alchemist.markushview.actions.ShowHelpAction;
import beldetia.alchemist.markushview.components.EditorComponent;
import beldetia.alchemist.utils.AboutDialogFactory;
import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.formats.MolImporter;
import beldetia.jchem.version.VersionInfo;
import beldetia.struc.Molecule;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PropertyInterface supplies the shared property keys and messages.
 */
public abstract class BaseApplication extends MarvinBasedAlchemistApplication implements PropertyInterface {

    /**
     * Markush viewer component of the application.
     */
    protected EditorComponent markushViewerComponent = null;

    /**
     * init runs from this constructor before any subclass field initializers, so an override must
     * not rely on fields the subclass itself declares.
     */
    public BaseApplication(String appTitle, Image image) {
        super(appTitle, image);
        init();
    }

    /**
     * The show-path option is the viewer's nesting view under another name.
     */
    public boolean isShowPath() {
        return getMarkushViewerComponent().isNestingViewVisible();
    }

    public void setShowPath(boolean newValue) {
        getMarkushViewerComponent().setNestingViewVisible(newValue);
    }

    /**
     * Application specific initialization.
     */
    protected abstract void init();

    /**
     * Returns the <code>EditorComponent</code> of this container.
     * @return editor component
     */
    protected abstract EditorComponent getMarkushViewerComponent();

    /**
     * Content stays disabled while the viewer takes the new list and is re-enabled afterwards.
     */
    public void setMolecules(final List<Molecule> molecules) {
        disableContent(true);
        getMarkushViewerComponent().setMolecules(molecules);
        enableContent();
    }

    @Override
    protected void helpActionHandler() {
        ShowHelpAction.showHelp();
    }

    @Override
    protected void aboutActionHandler() {
        AboutDialogFactory.createAboutDialog("Markush Viewer", "/beldetia/alchemist/images/about/markushviewer-64.png",
                VersionInfo.JCHEM_VERSION).setVisible(true);
    }

    @Override
    protected void openDocumentActionHandler(final String path) {
        super.openDocumentActionHandler(path);
        // Built here, on the caller's (event) thread: the thread below would otherwise build a
        // second viewer while the queued init builds the one shown.
        getMarkushViewerComponent();
        // The file is read away from the calling thread, so the caller returns at once while
        // loading continues.
        Thread fileOpenThread = new Thread() {
            public void run() {
                disableContent(true);
                List<Molecule> molecules = new ArrayList<Molecule>();
                MolImporter importer = null;

                try {
                    importer = new MolImporter(path);
                    Molecule molecule = importer.read();
                    // read returns null after the last molecule, which ends the loop; a file with
                    // no molecules gives an empty list.
                    while (molecule != null) {
                        molecules.add(molecule);
                        molecule = importer.read();
                    }
                    // The document path is recorded only after a complete read. On an IOException
                    // the viewer is cleared with an empty list instead, molecules read before the
                    // failure are dropped, and an error dialog is shown.
                    setMolecules(molecules);
                    setDocumentPath(path);
                } catch (IOException e) {
                    setMolecules(new ArrayList<Molecule>());
                    AlchemistErrorDialog.showError(getApplicationFrame(),
                            "File import failed.", e);
                } finally {
                    // Runs even after a failure, re-enabling content and then closing the
                    // importer; an IOException while closing is ignored.
                    enableContent();
                    if (importer != null) {
                        try {
                            importer.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        };
        // NORM_PRIORITY is 5, so the loader runs at priority 4.
        fileOpenThread.setPriority(Thread.NORM_PRIORITY - 1);
        fileOpenThread.start();
    }

    /**
     * Reads the viewer's current flag and writes its negation, so two calls restore the original
     * state; the scaffold, fragment-size and tree-molecule toggles below work the same way.
     */
    public void toggleNestingView() {
        getMarkushViewerComponent().setNestingViewVisible(
                !getMarkushViewerComponent().isNestingViewVisible());
    }
    
    public boolean isAlwaysShowScaffold() {
        return getMarkushViewerComponent().isAlwaysShowScaffold();
    }
    
    public boolean isAutosizeFragments() {
        return getMarkushViewerComponent().isAutosizeFragments();
    }
    
    public void toggleAlwaysShowScaffold() {
        getMarkushViewerComponent().setAlwaysShowScaffold(
                   !getMarkushViewerComponent().isAlwaysShowScaffold());
    }

    public void toggleAutoSizeFragments() {
        getMarkushViewerComponent().setAutosizeFragments(
                !getMarkushViewerComponent().isAutosizeFragments());
    }

    public boolean isMoleculesInTreeVisible() {
        return getMarkushViewerComponent().isNodeMoleculeVisible();
    }
    
    public void toggleMoleculesInTreeVisible() {
        getMarkushViewerComponent().setNodeMoleculeVisible(
                !getMarkushViewerComponent().isNodeMoleculeVisible());
    }

    public void collapseTree() {
        getMarkushViewerComponent().collapseTree();
    }

    public void expandTree() {
        getMarkushViewerComponent().expandTree();
    }
    
    public boolean isAtomPropertiesVisible(){
        return getMarkushViewerComponent().isAtomPropertiesVisible();
    }
    
    public boolean isLonePairsVisible(){
        return getMarkushViewerComponent().isLonePairsVisible();
    }
    
    public boolean isValanceErrorVisible(){
        return getMarkushViewerComponent().isValanceErrorVisible();
    }
    
    /**
     * Unlike the toggles above, these leave the flip to the viewer instead of reading and writing
     * the flag here.
     */
    public void toggleAtomPropertiesVisible(){
        getMarkushViewerComponent().toggleAtomPropertiesVisible();
    }
    
    public void toggleLonePairsVisible(){
        getMarkushViewerComponent().toggleLonePairsVisible();
    }
    
    public void toggleValanceErrorVisible(){
        getMarkushViewerComponent().toggleValanceErrorVisible();
    }
    
    public void toggleEZLabelsVisible() {
        getMarkushViewerComponent().toggleEZLabelsVisible();
    }
    
    public boolean isEZLabelsVisible() {
        return getMarkushViewerComponent().isEZLabelsVisible();
    }
    
    public void toggleRSLabelsVisible() {
        getMarkushViewerComponent().toggleRSLabelsVisible();
    }
    
    public boolean isRSLabelsVisible() {
        return getMarkushViewerComponent().isRSLabelsVisible();
    }
    
    public void setImpliciHVisible(ImplicitHVisibilityType type){
        getMarkushViewerComponent().setImpliciHVisible(type);
    }
    
    public boolean isImplicitHVisibilityEquals(ImplicitHVisibilityType type){
        return getMarkushViewerComponent().isImplicitHVisibilityEquals(type);
    }

    /**
     * Save As first runs the inherited handler, then saves through saveDocumentActionHandler.
     */
    @Override
    protected void saveDocumentAsActionHandler() {
        super.saveDocumentAsActionHandler();
        saveDocumentActionHandler();
    }

    @Override
    protected void newDocumentActionHandler() {
        super.newDocumentActionHandler();
        // Reset the viewer to a new, empty molecule.
        getMarkushViewerComponent().setNewMolecule();
    }
}
