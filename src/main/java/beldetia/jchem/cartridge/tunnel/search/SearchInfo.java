package beldetia.jchem.cartridge.tunnel.search;

import beldetia.jchem.cartridge.tunnel.TableOpInfo;

/**
 * A search of an index: the index's table operation data with the query and options.
 */
public class SearchInfo extends TableOpInfo {

    private static final long serialVersionUID = 1L;

    private String query;

    private String options;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
