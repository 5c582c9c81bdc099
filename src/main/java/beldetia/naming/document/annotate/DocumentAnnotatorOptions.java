package beldetia.naming.document.annotate;

/**
 * Options of a document annotation, made by a {@link Builder}.
 */
public class DocumentAnnotatorOptions {

    /** The format of the structures that name annotations carry. */
    public final String structureFormat;
    /** The format of the structures of name annotations (the same as structureFormat). */
    public final String nameStructureFormat;
    /** Told of the progress, or null. */
    public final DocumentAnnotator.Listener listener;
    /** The page range of paged formats (0: from the first, to the last); none is read here. */
    public final int firstPage;
    public final int lastPage;

    public static final DocumentAnnotatorOptions defaultOptions = new Builder().build();

    private DocumentAnnotatorOptions(Builder b) {
        structureFormat = b.structureFormat;
        nameStructureFormat = b.structureFormat;
        listener = b.listener;
        firstPage = b.firstPage;
        lastPage = b.lastPage;
    }

    public static class Builder {
        private String structureFormat = "smiles";
        private DocumentAnnotator.Listener listener;
        private int firstPage;
        private int lastPage;

        public Builder setListener(DocumentAnnotator.Listener listener) {
            this.listener = listener;
            return this;
        }

        /** The format of the structures of all annotations (default smiles). */
        public Builder structureFormat(String format) {
            structureFormat = format;
            return this;
        }

        public Builder firstPage(int page) {
            firstPage = page;
            return this;
        }

        public Builder lastPage(int page) {
            lastPage = page;
            return this;
        }

        public DocumentAnnotatorOptions build() {
            return new DocumentAnnotatorOptions(this);
        }
    }
}
