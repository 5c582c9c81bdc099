/*
 * Stand-in for the host's document viewer (an embedded browser that shows the annotated document,
 * sends the references selected in it and links references to structures), which is not part of
 * this code base: a panel over a DocumentModel. Its left list holds the document's references
 * (choosing references there stands for selecting them in the document: DESELECT_ALL, then SELECT
 * per reference, then STOP); the right list, a DocumentViewerComponent, shows the selected
 * structures and is the drag source for the R-group and structure lists. Listening to a
 * component's LINKING_SUPPORT_PROPERTY, it enters linking mode and hands the next chosen reference
 * to that client. It has no low-level viewer or linking services of its own.
 */
package com.beldetia.markush.docviewer;

import com.beldetia.markush.components.AbstractMoleculeCellRenderer;
import com.beldetia.markush.datatransfer.FragmentTransferHandler;
import com.beldetia.markush.util.DocumentReferenceUtils;

import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DocumentViewerStandIn extends JPanel implements DocumentViewer, ServiceBridge, PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private final DocumentModel documentModel;
    private final DefaultListModel referenceListModel = new DefaultListModel();
    private final JList referenceList = new JList(referenceListModel);
    private final SelectionList selectionList;
    private final JLabel status = new JLabel(" ");
    private DocumentSaver documentSaver = new DocumentSaver.DefaultDocumentSaver();
    private ReferenceLinkingClient linkingClient;
    private boolean referenceScrolling = true;
    private boolean selecting;

    /** The list of the selected structures: the component that structures are dragged from. */
    public class SelectionList extends JList implements DocumentViewerComponent {

        private static final long serialVersionUID = 1L;

        SelectionList() {
            super(documentModel.getListModel());
            setCellRenderer(new AbstractMoleculeCellRenderer(100, 100, 6) {
                private static final long serialVersionUID = 1L;
            });
            setLayoutOrientation(JList.HORIZONTAL_WRAP);
            setVisibleRowCount(1);
            setDragEnabled(true);
            setTransferHandler(new FragmentTransferHandler());
        }

        @Override
        public DocumentViewer getDocumentViewer() {
            return DocumentViewerStandIn.this;
        }
    }

    /** A viewer of the processed document model. */
    public DocumentViewerStandIn(DocumentModel documentModel) {
        this.documentModel = documentModel;
        List<String> refs = new ArrayList<String>(documentModel.getRefMap().keySet());
        Collections.sort(refs, new ReferenceComparator());
        for (String ref : refs) {
            referenceListModel.addElement(ref);
        }
        selectionList = new SelectionList();
        selectionList.addListSelectionListener(this);
        referenceList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting() && !selecting) {
                    referencesChosen();
                }
            }
        });
        JPanel lists = new JPanel(new GridLayout(1, 2));
        lists.add(new JScrollPane(referenceList));
        lists.add(new JScrollPane(selectionList));
        setLayout(new BorderLayout());
        add(lists, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
    }

    public JList getSelectionList() {
        return selectionList;
    }

    /** Selects the references in the document: SELECT per reference, then STOP. */
    public void select(String... refs) {
        for (String ref : refs) {
            fire(DocumentSelectionEvent.EventType.SELECT, ref);
        }
        fire(DocumentSelectionEvent.EventType.STOP, null);
    }

    private void fire(DocumentSelectionEvent.EventType type, String ref) {
        stateChanged(new DocumentSelectionEvent(this, type, ref));
    }

    private void referencesChosen() {
        List<String> refs = new ArrayList<String>();
        for (Object ref : referenceList.getSelectedValues()) {
            refs.add((String) ref);
        }
        if (linkingClient != null) {
            if (!refs.isEmpty()) {
                linkingClient.linkReference(refs.get(0));
                exitLinkingMode();
            }
            return;
        }
        fire(DocumentSelectionEvent.EventType.DESELECT_ALL, null);
        select(refs.toArray(new String[refs.size()]));
    }

    /** The document's selection events go to its model. */
    @Override
    public void stateChanged(ChangeEvent e) {
        documentModel.stateChanged(e);
    }

    /** A structure chosen in the selection list shows its reference in the document. */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        Molecule mol = (Molecule) selectionList.getSelectedValue();
        if (referenceScrolling && mol != null) {
            int index = referenceListModel.indexOf(DocumentReferenceUtils.getReferenceProperty(mol));
            if (index >= 0) {
                referenceList.ensureIndexIsVisible(index);
            }
        }
    }

    /** A component asking for a reference to link (LINKING_SUPPORT_PROPERTY) starts linking mode. */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getNewValue() instanceof ReferenceLinkingClient) {
            enterLinkingMode((ReferenceLinkingClient) evt.getNewValue());
        }
    }

    @Override
    public void enterLinkingMode(ReferenceLinkingClient client) {
        linkingClient = client;
        status.setText("Choose the reference to link.");
    }

    @Override
    public void exitLinkingMode() {
        linkingClient = null;
        status.setText(" ");
    }

    @Override
    public void suspendReferenceScrolling() {
        referenceScrolling = false;
    }

    @Override
    public void restoreReferenceScrolling() {
        referenceScrolling = true;
    }

    @Override
    public void zoomIn() {
        zoom(2f);
    }

    @Override
    public void zoomOut() {
        zoom(-2f);
    }

    private void zoom(float delta) {
        Font font = referenceList.getFont();
        referenceList.setFont(font.deriveFont(Math.max(6f, font.getSize2D() + delta)));
    }

    /** The stand-in has no low-level viewer service. */
    @Override
    public DocumentViewerSupport getViewerService() {
        return null;
    }

    /** The stand-in has no low-level linking service. */
    @Override
    public ReferenceLinkingSupport getReferenceLinkingService() {
        return null;
    }

    @Override
    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    @Override
    public void onTextSelectionChange(boolean isTextSelected) {
        status.setText(isTextSelected ? "Text selected." : " ");
    }

    /** Writes the document, as it was read, through the document saver. */
    @Override
    public void save() {
        try {
            File file = new File(new URI(documentModel.getFileURL()));
            documentSaver.saveDocument(file, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            status.setText("Not saved: " + e.getMessage());
        }
    }

    @Override
    public void setDocumentSaver(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    @Override
    public String getContextKey() {
        return documentModel.getContextKey();
    }

    @Override
    public String getServiceName() {
        return "DocumentViewerStandIn";
    }
}
