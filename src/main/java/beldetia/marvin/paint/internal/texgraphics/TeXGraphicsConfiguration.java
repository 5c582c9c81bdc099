/*
 * Bundles the atom, label source, font settings and label position that describe one label, and
 * serves as the key for caching label graphics. Two keys are equal when their sources match, their
 * positions are equal and their font settings are similar; the atom plays no part, so labels of
 * different atoms with matching text and style compare equal.
 */
package beldetia.marvin.paint.internal.texgraphics;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MolAtom;

public class TeXGraphicsConfiguration
{   
    private final FontSettings fontSettings;
    private final String source;
    private final MolAtom atom;
    private final LabelPosition labelPosition;
    
    public TeXGraphicsConfiguration(final MolAtom atom, final String source, final FontSettings fontSettings, final LabelPosition position)
    {
        this.fontSettings = fontSettings;
        this.source = source;
        this.atom = atom;
        this.labelPosition = position;
    }

    @Override
    public String toString()
    {   
        return "" + atom+ "\t" + source + "\t" + labelPosition + "\t" + fontSettings;
    }

    @Override
    public int hashCode()
    {
        // Sums the source hash, zero for a null source, and the position ordinal; font settings
        // are left out because equality only asks for similarity, and equal keys always share
        // source and position.
        int hash = 0;
        
        if (source != null)
        {
            hash += source.hashCode();
        }
        
        hash += labelPosition.ordinal();
        
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Requires an exact class match, so a subclass instance never equals a plain one;
        // labelPosition must be non-null here and in hashCode.
        if (obj != null && obj.getClass() == this.getClass())
        {
            final TeXGraphicsConfiguration tgc = (TeXGraphicsConfiguration)obj;
            
            boolean          equals = true;
            
            equals &= similarFontSettings(tgc.fontSettings);
            equals &= sameDocument(tgc.source);
            equals &= labelPosition.equals(tgc.labelPosition);
            
            return equals;
        }
        else
        {
            return false;
        }
    }

    private boolean similarFontSettings(FontSettings fontSettings2)
    {
        if (fontSettings == null)
        {
            return fontSettings2 == null;
        }
        
        return fontSettings.isSimilar(fontSettings2);
    }

    private boolean sameDocument(String source)
    {
        if (this.source == null && source == null)
        {
            return true;
        }
        else if (this.source == null || source == null)
        {
            return false;
        }
        else
        {
            return this.source.toString().equals(source.toString());
        }
    }

    public String getSource()
    {
        return source;
    }    
    
    public FontSettings getFontSettings()
    {
        return fontSettings;
    }
    
    public MolAtom getAtom(){
        return atom;
    }
    
    public LabelPosition getLabelPosition(){
        return labelPosition;
    }
}
