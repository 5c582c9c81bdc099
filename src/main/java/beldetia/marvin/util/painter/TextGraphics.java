package beldetia.marvin.util.painter;

import beldetia.marvin.util.GraphicsUtil;
import beldetia.marvin.util.MolPainterCommon;
import beldetia.marvin.util.text.SimpleTeX;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws text through SimpleTeX, with sub/superscript tracks, line breaks and optional alignment of
 * one marked segment.
 */
public class TextGraphics {
    public static final int INIT=0,DRAW=1,CLEAR=2,CLEARSEL=3;

    /**
     * Always false, so drawString never applies an affine transform.
     */
    public static final boolean JAVA12_TEXT_SCALING;
    static{		
        System.getProperty("java.version");
        JAVA12_TEXT_SCALING = false;
    }

    /**
     * Indexed by char code; characters of 256 and above are never marked.
     */
    private static final boolean[] DESCENT_IMPORTANT = new boolean[256];
    private SimpleTeX tex;
    

    static {
	// Lookup table of characters whose descent must be included when clearing
	String str = "fgjpq()";
	for (int i=0; i<str.length(); i++) {
	    DESCENT_IMPORTANT[str.charAt(i)] = true;
	}
    }

	/**
	 * Creates a variable length text displayer object.
	 * @param title the text to be wrapped and/or variable text sections marked.
	 * @param lcenter box width and fill index array for centered text,
	 * NULL if normal (no centered display).
	 */
    public TextGraphics(String title,int[] lcenter) {
		// lcenter[0] is the box width; -1 is passed when there is no centering.
		tex = new SimpleTeX(title,(lcenter!=null) ? lcenter[0] : -1);
		if (lcenter!=null) {
		    lcenter[3] = tex.getAlignStringIndex();
		    lcenter[4] = tex.getAlignCharIndex();
		}
    }
	
	/**
	 * Draws or clears the text blocks that comprise the variable text.
	 * @param cmd INIT, DRAW or CLEAR command or CLEARSEL command to clear non-backgnd
	 * selections and CLEAR to clear everything.  The purpose of using
	 * INIT to do the layout is because otherwise the layout must be done
	 * twice (DRAW and CLEAR).
	 * @return the maximal width in the low 16 bits and the total line
	 * height shift in the upper bits
	 */
    public int draw(int cmd,int x,int y0,Graphics g,MolPainterCommon common,double scale,
                    Font rfont,FontMetrics rfm,Font ifont,FontMetrics ifm,Font smallFont,FontMetrics sfm,int[] lcenter)
	{
	// Half the small-font ascent is the vertical shift for subscript and superscript.
	int sascent2=(int)Math.round(scale*sfm.getAscent()/2.0);
	int m=0;
	// Per-track x offsets indexed by m&3: 0 normal, 1 lowered, 2 raised. Sub- and superscripts
	// advance separately so they stack over the same x.
	int[] xarr=new int[4];
	xarr[2]=xarr[1]=xarr[0]=0;
	int maxx=0;
	int maxxIndent=0;
	int maxy=y0;
	int deltay=0;

	for (int i=0; i<tex.getStringCount(); i++) {
            String s=tex.getString(i);
            boolean indentLater=false;

            // A leading tab indents to lcenter[5]. That offset is only known after INIT, so INIT
            // records the width and other passes require a non-null lcenter.
            if (s.length()>0 && s.charAt(0)=='\t') {
                s=s.substring(1);
                if (cmd==INIT) {
                    indentLater=true;
                }
                else {
                    xarr[2]=xarr[1]=xarr[0]=lcenter[5];
                }
            }
		
            int y;
            int w;
            FontMetrics fm;
            Font f;
		
            m=tex.getAttributes(i);
            if ((m&3)!=0) {
                f=smallFont;
                fm=sfm;
                y=(m&3)==2 ? y0-sascent2 : y0+sascent2;
                if (y>maxy)
                    maxy=y;
            }
            else if ((m&4)!=0) {
                f=ifont;
                fm=ifm;
                y=y0;
            }
            else  {
                f=rfont;
                fm=rfm;
                y=y0;
            }
            w=(int)Math.round(scale*fm.stringWidth(s));
		
            if (w>0) {
                // The clear rectangle spans the ascent, plus the descent only when a descender
                // character is present; y is moved up to the top edge.
                if (cmd==CLEAR || cmd==CLEARSEL){
                    int h=(int)Math.round(scale*fm.getAscent());
                    for (int j=0; j<s.length(); j++) {
                        char c=s.charAt(j);
                        if (c<DESCENT_IMPORTANT.length && DESCENT_IMPORTANT[c]) {
                            h+=(int)Math.round(scale*fm.getDescent());
                            break;
                        }
                    }
                    y-=(int)Math.round(scale*fm.getAscent());
                    if (cmd==CLEAR)
                        common.clearRect(g,x+xarr[(m&3)],y,w,h);
                    else
                        g.fillRect(x+xarr[(m&3)],y,w,h);
                }
                else if (cmd==DRAW) {
                    g.setFont(f);
                    drawString(g,s,x+xarr[m&3],y,scale);
                }
            }
            // Stores the aligned segment's x offset in lcenter[5] and its width in lcenter[6]. The
            // end index is clamped to the string length.
            if (lcenter!=null && i==lcenter[3]) {
                int i0=lcenter[4];
                int i1=i0+lcenter[1];
                if (i1>s.length()) {
                    i1=s.length();
                }
                if (i0>0) {
                    lcenter[5]=xarr[m&3]+(int)Math.round(scale*fm.stringWidth(s.substring(0,i0)));
                    lcenter[6]=(int)Math.round(scale*fm.stringWidth(s.substring(i0,i1)));
                }
                else {
                    lcenter[5]=xarr[0];
                    lcenter[6]= i1<s.length() ? (int)Math.round(scale*fm.stringWidth(s.substring(0,i1))) : w;
                }
            }
            if ((m&3)==0) {
                // Normal text resynchronises all tracks.
                xarr[0]=xarr[1]=xarr[2]=xarr[0]+w;
            }
            else {
                xarr[m&3]+=w;
                // After a script run, the base x continues from the wider of the two scripts.
                xarr[0]=Math.max(xarr[1],xarr[2]);
            }
            if (xarr[0]>maxx)
                maxx=xarr[0];
            if (indentLater && xarr[0]>maxxIndent)
                maxxIndent=xarr[0];
            // line break attributes
            if ((m&0x30)!=0) {
                // Bit 0x10 advances by the ascent; 0x20 also adds the descent. x restarts at zero.
                int dy=(int)Math.round(scale*rfm.getAscent());
                if ((m&0x20)!=0)
                    dy+=(int)Math.round(scale*rfm.getDescent());
                y0=maxy=y0+dy;
                deltay+=dy;
                xarr[2]=xarr[1]=xarr[0]=0;
            }
	}
	
	if (cmd==INIT && lcenter!=null) {
            maxxIndent+=lcenter[5];
            if (maxxIndent>maxx)
                maxx=maxxIndent;
	}
	// maxx must stay below 65536 or it spills into the deltay bits.
	return (deltay<<16) | maxx;
    }
	
    // Draws a string; if JAVA12_TEXT_SCALING is set, the text is scaled
    // with an affine transform which is restored afterwards.
    public static final void drawString(Graphics g,String s,double x,double y,double scale) {
	if (JAVA12_TEXT_SCALING) {
	    Object oldt = GraphicsUtil.setAffineTransform(g,x,y,scale,0.0,0.0,scale);
	    GraphicsUtil.drawString(g,null,s,x,y);
	    GraphicsUtil.setTransform(g,oldt);
	}
	else {
	    GraphicsUtil.drawString(g,null,s,x,y);
	}
    }
}
