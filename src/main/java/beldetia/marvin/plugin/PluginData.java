/*
 * Holds a plugin's registration entry: class name, menu path, mnemonic text, title, chart label
 * and title, preload flag and order. Constructors given fewer arguments take the menu and title
 * from the simple class name.
 */
package beldetia.marvin.plugin;

class PluginData {

	String key = null;
	String cl = null;
	String menu = null;
	String mnemonics = null;
	char mnemonic = ' ';
	String title = null;
	String chartlabel = null;
	String charttitle = null;
	boolean preload = false;
	/**
	 * Stays -1 until setOrder is called.
	 */
	int order = -1;


	public PluginData(String cl, String menu, String title,
		String chartlabel, String charttitle) {
		this(cl, menu, title);
		this.chartlabel = chartlabel;
		this.charttitle = charttitle;
	}


	public PluginData(String cl, String menu, String title) {
		this.cl = cl;
		setMenuMnemonics(menu);
		this.title = title;
	}


	public PluginData(String cl, String menu) {
		this.cl = cl;
		setMenuMnemonics(menu);
		title = getClName(cl);
	}

	public PluginData(String cl) {
		this.cl = cl;
		menu = getClName(cl);
		mnemonics = menu;
		title = menu;
	}


	public void setPreload(boolean preload) {
		this.preload = preload;
	}


	public void setOrder(int order) {
		this.order = order;
	}


	/**
	 * Returns the text after the last dot; a name with no dot is returned whole.
	 */
	private String getClName(String cl) {
		return cl.substring(cl.lastIndexOf(".") + 1);
	}

	/**
	 * Splits at the last "/". Example: "A/B/c" gives menu "A/B" and mnemonics "c"; without a
	 * slash, both get the whole string.
	 */
	private void setMenuMnemonics(String mm) {
		int k = mm.lastIndexOf("/");
		if (k == -1) {
			menu = mm;
			mnemonics = mm;
		} else {
			menu = mm.substring(0, k);
			mnemonics = mm.substring(k + 1);
		}
	}

}
